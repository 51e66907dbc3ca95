package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecommendationChannelPresenter$ChannelHolder_ViewBinding implements Unbinder {
  public RecommendationChannelPresenter$ChannelHolder_ViewBinding(
      RecommendationChannelPresenter.ChannelHolder target, View source) {
    target.logo = Utils.e(source, R.id.image_view_channel_logo, "field 'logo'", ImageView.class);
    target.lockedLock = Utils.e(source, R.id.image_view_item_locked, "field 'lockedLock'", ImageView.class);
    target.name = Utils.e(source, R.id.text_view_name, "field 'name'", TextView.class);
  }
}
