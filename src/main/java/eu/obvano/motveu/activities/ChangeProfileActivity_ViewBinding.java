/*
 * Binds ChangeProfileActivity's recyclerView field to the view with id R.id.recyclerview. The
 * lookup fails if that view is absent or is not a RecyclerView.
 */
package eu.obvano.motveu.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangeProfileActivity_ViewBinding implements Unbinder {
  public ChangeProfileActivity_ViewBinding(ChangeProfileActivity target, View source) {
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
