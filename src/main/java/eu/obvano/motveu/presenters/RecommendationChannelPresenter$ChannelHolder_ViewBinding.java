/*
 * Binds the logo image, lock icon and channel name of a
 * RecommendationChannelPresenter.ChannelHolder from its item view, and nulls them again on unbind.
 * Binding fails at once if any id is missing or has the wrong type, and unbind may be called only
 * once.
 */
package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecommendationChannelPresenter$ChannelHolder_ViewBinding implements Unbinder {
  private RecommendationChannelPresenter.ChannelHolder target;

  public RecommendationChannelPresenter$ChannelHolder_ViewBinding(
      RecommendationChannelPresenter.ChannelHolder target, View source) {
    this.target = target;
    target.logo = Utils.findRequiredViewAsType(source, R.id.image_view_channel_logo, "field 'logo'", ImageView.class);
    // Here the lock icon's id is image_view_item_locked, not the locked-lock id used by the
    // channel card binder.
    target.lockedLock = Utils.findRequiredViewAsType(source, R.id.image_view_item_locked, "field 'lockedLock'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.text_view_name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    RecommendationChannelPresenter.ChannelHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.logo = null;
    target.lockedLock = null;
    target.name = null;
  }
}
