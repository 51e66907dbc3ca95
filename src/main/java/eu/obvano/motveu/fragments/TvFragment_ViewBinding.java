/*
 * Stores the ViewPager with id viewpager from the source view into the fragment's viewPager field
 * at construction; ButterKnife's lookup fails if that view is missing.
 */
package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TvFragment_ViewBinding implements Unbinder {

  public TvFragment_ViewBinding(TvFragment target, View source) {
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  /**
   * Empty, so viewPager keeps its reference after unbinding.
   */
  public void unbind() {}
}
