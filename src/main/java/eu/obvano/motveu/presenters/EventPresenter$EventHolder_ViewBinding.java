/*
 * Binds the card, title, time and now-playing text views of an EventPresenter.EventHolder from its
 * layout, and nulls them again on unbind. Each lookup fails fast if its id is missing or the view
 * has the wrong type.
 */
package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EventPresenter$EventHolder_ViewBinding implements Unbinder {
  private EventPresenter.EventHolder target;

  public EventPresenter$EventHolder_ViewBinding(EventPresenter.EventHolder target, View source) {
    this.target = target;
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'titleTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.text_view_time, "field 'timeTextView'", TextView.class);
    target.nowPlayingTextView = Utils.findRequiredViewAsType(source, R.id.text_view_now_playing, "field 'nowPlayingTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    EventPresenter.EventHolder target = this.target;
    // The first call clears target, so any later unbind hits this check and throws instead of
    // silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.cardView = null;
    target.titleTextView = null;
    target.timeTextView = null;
    target.nowPlayingTextView = null;
  }
}
