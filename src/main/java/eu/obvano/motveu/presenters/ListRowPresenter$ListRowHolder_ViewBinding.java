/*
 * Assigns the title text view and the nested RecyclerView of a ListRowPresenter.ListRowHolder from
 * its row view, and nulls both on unbind. The holder's constructor configures recyclerView right
 * after binding, so these assignments must finish first.
 */
package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ListRowPresenter$ListRowHolder_ViewBinding implements Unbinder {
  private ListRowPresenter.ListRowHolder target;

  public ListRowPresenter$ListRowHolder_ViewBinding(ListRowPresenter.ListRowHolder target,
      View source) {
    this.target = target;
    target.title = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListRowPresenter.ListRowHolder target = this.target;
    // Only the first unbind passes this check; later calls throw because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.title = null;
    target.recyclerView = null;
  }
}
