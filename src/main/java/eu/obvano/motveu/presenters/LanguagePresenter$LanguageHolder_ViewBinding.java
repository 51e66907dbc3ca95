package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LanguagePresenter$LanguageHolder_ViewBinding implements Unbinder {
  public LanguagePresenter$LanguageHolder_ViewBinding(LanguagePresenter.LanguageHolder target,
      View source) {
    target.title = Utils.e(source, R.id.text_view_title, "field 'title'", TextView.class);
    target.subtitle = Utils.e(source, R.id.text_view_subtitle, "field 'subtitle'", TextView.class);
    target.checkMark = Utils.e(source, R.id.image_view_decoration, "field 'checkMark'", ImageView.class);
  }
}
