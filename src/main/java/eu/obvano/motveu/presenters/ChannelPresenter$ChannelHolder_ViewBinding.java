/*
 * Wires the views of one channel card into the fields of a ChannelPresenter.ChannelHolder, and
 * later clears them. The constructor looks up each view by its layout id inside the source view
 * and assigns it straight into the holder's package-visible fields. unbind nulls the same fields
 * so the holder stops referencing the view tree. The constructor must run before unbind, and
 * unbind may run only once.
 */
package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChannelPresenter$ChannelHolder_ViewBinding implements Unbinder {
  private ChannelPresenter.ChannelHolder target;

  public ChannelPresenter$ChannelHolder_ViewBinding(ChannelPresenter.ChannelHolder target,
      View source) {
    this.target = target;
    // Each required lookup throws if the id is missing or the view has another type, and puts the
    // quoted field description in the message, so a layout change fails at bind time.
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.imageview_channellogo, "field 'channelLogo'", ImageView.class);
    target.lockedLock = Utils.findRequiredViewAsType(source, R.id.image_view_locked_lock, "field 'lockedLock'", ImageView.class);
    target.pinLock = Utils.findRequiredViewAsType(source, R.id.image_view_pin_lock, "field 'pinLock'", ImageView.class);
    target.nowPlaying = Utils.findRequiredViewAsType(source, R.id.textview_now_playing, "field 'nowPlaying'", TextView.class);
    // The spacer is kept as a plain View because no particular widget type is needed for it.
    target.spacer = Utils.findRequiredView(source, R.id.spacer, "field 'spacer'");
    target.channelName = Utils.findRequiredViewAsType(source, R.id.textview_channelname, "field 'channelName'", TextView.class);
    target.eventName = Utils.findRequiredViewAsType(source, R.id.textview_programname, "field 'eventName'", TextView.class);
    target.eventTime = Utils.findRequiredViewAsType(source, R.id.textview_programtime, "field 'eventTime'", TextView.class);
    target.eventProgress = Utils.findRequiredViewAsType(source, R.id.progressbar_programprogress, "field 'eventProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ChannelPresenter.ChannelHolder target = this.target;
    // target is nulled before the fields, so a second unbind finds it null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.cardView = null;
    target.channelLogo = null;
    target.lockedLock = null;
    target.pinLock = null;
    target.nowPlaying = null;
    target.spacer = null;
    target.channelName = null;
    target.eventName = null;
    target.eventTime = null;
    target.eventProgress = null;
  }
}
