package eu.obvano.motveu.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.b.d_2;

public class ChangeLanguageActivity_ViewBinding implements Unbinder {
  public ChangeLanguageActivity_ViewBinding(ChangeLanguageActivity target, View source) {
    target.recyclerView = d_2.e(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }
}
