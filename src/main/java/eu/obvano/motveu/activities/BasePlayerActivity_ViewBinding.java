package eu.obvano.motveu.activities;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.d_2;

import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.views.PlayerView;

public class BasePlayerActivity_ViewBinding implements Unbinder {
  public BasePlayerActivity_ViewBinding(final BasePlayerActivity target, View source) {
    target.rootView = d_2.e(source, R.id.root_view, "field 'rootView'", ConstraintLayout.class);
    target.playerView = d_2.e(source, R.id.player_view, "field 'playerView'", PlayerView.class);
    View view;
    view = d_2.d(source, R.id.button_share, "field 'shareButton' and method 'onShareClick'");
    target.shareButton = d_2.c(view, R.id.button_share, "field 'shareButton'", MaterialButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onShareClick();
      }
    });
    view = d_2.d(source, R.id.button_collapse, "method 'onCollapseClick'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onCollapseClick();
      }
    });
    view = d_2.d(source, R.id.current_item_view, "method 'onCurrentItemClick'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onCurrentItemClick();
      }
    });
    view = d_2.d(source, R.id.button_options, "method 'onOptionsClick'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onOptionsClick();
      }
    });
  }
}
