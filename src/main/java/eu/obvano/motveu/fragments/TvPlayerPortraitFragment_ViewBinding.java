package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.b.d_2;

public class TvPlayerPortraitFragment_ViewBinding implements Unbinder {

  public TvPlayerPortraitFragment_ViewBinding(TvPlayerPortraitFragment target, View source) {
    target.viewPager = d_2.e(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  public void unbind() {}
}
