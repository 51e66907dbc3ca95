/*
 * Fills a RecommendationHolder's view fields by finding each one by id in the given root view and
 * casting it to the field's widget type. The constructor does all the work, and unbind leaves the
 * fields as they are.
 */
package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecommendationPresenter$RecommendationHolder_ViewBinding implements Unbinder {
  /**
   * Each lookup is required. If an id is absent from the layout, or the view there has another
   * type, ButterKnife throws and the holder is never completed, so layout ids and these field
   * types must change together.
   */
  public RecommendationPresenter$RecommendationHolder_ViewBinding(
      RecommendationPresenter.RecommendationHolder target, View source) {
    target.poster = Utils.findRequiredViewAsType(source, R.id.image_view_poster, "field 'poster'", ImageView.class);
    target.channelLogoDateTimeContainer = Utils.findRequiredViewAsType(source, R.id.channel_logo_date_time_container, "field 'channelLogoDateTimeContainer'", LinearLayout.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.image_view_channel_logo, "field 'channelLogo'", ImageView.class);
    target.dateTime = Utils.findRequiredViewAsType(source, R.id.text_view_date_time, "field 'dateTime'", TextView.class);
    target.lockedLock = Utils.findRequiredViewAsType(source, R.id.image_view_item_locked, "field 'lockedLock'", ImageView.class);
    target.notYetAvailable = Utils.findRequiredViewAsType(source, R.id.text_view_not_yet_available, "field 'notYetAvailable'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.text_view_subtitle, "field 'subtitle'", TextView.class);
    target.follow = Utils.findRequiredViewAsType(source, R.id.progress_bar_follow, "field 'follow'", ProgressBar.class);
  }

  @Override
  public void unbind() {
  }
}
