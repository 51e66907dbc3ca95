package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.ImageView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecommendationImagePresenter$RecommendationHolder_ViewBinding implements Unbinder {
  public RecommendationImagePresenter$RecommendationHolder_ViewBinding(
      RecommendationImagePresenter.RecommendationHolder target, View source) {
    target.imageView = Utils.e(source, R.id.image_view_advert, "field 'imageView'", ImageView.class);
  }
}
