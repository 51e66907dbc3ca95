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
  public ChannelPresenter$ChannelHolder_ViewBinding(ChannelPresenter.ChannelHolder target,
      View source) {
    target.cardView = Utils.e(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.channelLogo = Utils.e(source, R.id.imageview_channellogo, "field 'channelLogo'", ImageView.class);
    target.lockedLock = Utils.e(source, R.id.image_view_locked_lock, "field 'lockedLock'", ImageView.class);
    target.pinLock = Utils.e(source, R.id.image_view_pin_lock, "field 'pinLock'", ImageView.class);
    target.nowPlaying = Utils.e(source, R.id.textview_now_playing, "field 'nowPlaying'", TextView.class);
    target.spacer = Utils.d(source, R.id.spacer, "field 'spacer'");
    target.channelName = Utils.e(source, R.id.textview_channelname, "field 'channelName'", TextView.class);
    target.eventName = Utils.e(source, R.id.textview_programname, "field 'eventName'", TextView.class);
    target.eventTime = Utils.e(source, R.id.textview_programtime, "field 'eventTime'", TextView.class);
    target.eventProgress = Utils.e(source, R.id.progressbar_programprogress, "field 'eventProgress'", ProgressBar.class);
  }
}
