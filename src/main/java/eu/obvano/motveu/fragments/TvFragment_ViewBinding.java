package eu.obvano.motveu.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.b.d_2;

public class TvFragment_ViewBinding implements Unbinder {

  public TvFragment_ViewBinding(TvFragment target, View source) {
    target.viewPager = d_2.e(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  public void unbind() {}
}
