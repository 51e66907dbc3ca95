/*
 * Binds the activity's recyclerView field to the R.id.recycler_view view. The lookup fails if that
 * view is missing or is not a RecyclerView.
 */
package eu.obvano.motveu.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangeLanguageActivity_ViewBinding implements Unbinder {
  public ChangeLanguageActivity_ViewBinding(ChangeLanguageActivity target, View source) {
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
