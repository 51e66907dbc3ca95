/*
 * Wires BasePlayerActivity's fields and click handlers to the views in a given root view. It looks
 * up the root layout, the player view and the share button, and stores them into the activity's
 * fields. It then attaches debounced click listeners to the share, collapse, current-item and
 * options views, and each listener calls the matching activity method.
 */
package eu.obvano.motveu.activities;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.views.PlayerView;

public class BasePlayerActivity_ViewBinding implements Unbinder {
  public BasePlayerActivity_ViewBinding(final BasePlayerActivity target, View source) {
    // A required lookup fails, with the quoted description, when the id is missing or the view has
    // another type.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ConstraintLayout.class);
    target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);
    View view;
    // The same view both fills shareButton and receives the click listener that calls
    // onShareClick.
    view = Utils.findRequiredView(source, R.id.button_share, "field 'shareButton' and method 'onShareClick'");
    target.shareButton = Utils.castView(view, R.id.button_share, "field 'shareButton'", MaterialButton.class);
    // The debouncing listener filters rapid repeated clicks before it calls the activity handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_collapse, "method 'onCollapseClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollapseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.current_item_view, "method 'onCurrentItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCurrentItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_options, "method 'onOptionsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOptionsClick();
      }
    });
  }

  /**
   * It keeps no references, so there is nothing to release here.
   */
  @Override
  public void unbind() {
  }
}
