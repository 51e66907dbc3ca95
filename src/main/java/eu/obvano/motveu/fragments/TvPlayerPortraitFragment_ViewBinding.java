/*
 * Stores the ViewPager with id view_pager, rather than viewpager, from the source view into the
 * fragment's viewPager field at construction.
 */
package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TvPlayerPortraitFragment_ViewBinding implements Unbinder {

  public TvPlayerPortraitFragment_ViewBinding(TvPlayerPortraitFragment target, View source) {
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  /**
   * Does nothing, so the fragment still holds the ViewPager after this call.
   */
  public void unbind() {}
}
