/*
 * Fills the title, subtitle and check-mark fields of a LanguagePresenter.LanguageHolder from its
 * row view when the holder calls ButterKnife.bind, and clears them on unbind. A second unbind
 * throws.
 */
package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LanguagePresenter$LanguageHolder_ViewBinding implements Unbinder {
  private LanguagePresenter.LanguageHolder target;

  public LanguagePresenter$LanguageHolder_ViewBinding(LanguagePresenter.LanguageHolder target,
      View source) {
    this.target = target;
    target.title = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.text_view_subtitle, "field 'subtitle'", TextView.class);
    // The view with id image_view_decoration is the one the holder uses as its check mark, typed
    // as ImageView.
    target.checkMark = Utils.findRequiredViewAsType(source, R.id.image_view_decoration, "field 'checkMark'", ImageView.class);
  }

  @Override
  public void unbind() {
    LanguagePresenter.LanguageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.title = null;
    target.subtitle = null;
    target.checkMark = null;
  }
}
