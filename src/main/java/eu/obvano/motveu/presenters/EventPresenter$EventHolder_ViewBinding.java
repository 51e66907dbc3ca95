package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EventPresenter$EventHolder_ViewBinding implements Unbinder {
  public EventPresenter$EventHolder_ViewBinding(EventPresenter.EventHolder target, View source) {
    target.cardView = Utils.e(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.titleTextView = Utils.e(source, R.id.text_view_title, "field 'titleTextView'", TextView.class);
    target.timeTextView = Utils.e(source, R.id.text_view_time, "field 'timeTextView'", TextView.class);
    target.nowPlayingTextView = Utils.e(source, R.id.text_view_now_playing, "field 'nowPlayingTextView'", TextView.class);
  }
}
