/*
 * Binds the single advert image view of a RecommendationImagePresenter.RecommendationHolder and
 * clears it on unbind. Binding throws if the id is missing from the layout.
 */
package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.ImageView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecommendationImagePresenter$RecommendationHolder_ViewBinding implements Unbinder {
  private RecommendationImagePresenter.RecommendationHolder target;

  public RecommendationImagePresenter$RecommendationHolder_ViewBinding(
      RecommendationImagePresenter.RecommendationHolder target, View source) {
    this.target = target;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_advert, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecommendationImagePresenter.RecommendationHolder target = this.target;
    // A repeated unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.imageView = null;
  }
}
