package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ListRowPresenter$ListRowHolder_ViewBinding implements Unbinder {
  public ListRowPresenter$ListRowHolder_ViewBinding(ListRowPresenter.ListRowHolder target,
      View source) {
    target.title = Utils.e(source, R.id.text_view_title, "field 'title'", TextView.class);
    target.recyclerView = Utils.e(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }
}
