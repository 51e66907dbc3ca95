package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.LinearLayout;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EventRecommendationsFragment_ViewBinding implements Unbinder {

  public EventRecommendationsFragment_ViewBinding(
      EventRecommendationsFragment target, View source) {
    target.recommendationRowsContainer = Utils.findRequiredViewAsType(
        source, R.id.recommendation_rows_container, "field 'recommendationRowsContainer'",
        LinearLayout.class);
  }

  @Override
  public void unbind() {
    // No reference to the target is kept, so there is nothing to release.
  }
}
