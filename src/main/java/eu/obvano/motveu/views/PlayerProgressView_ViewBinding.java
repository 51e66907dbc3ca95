/*
 * Fills PlayerProgressView's poor-connection text view by id, throwing if it is missing or not a
 * TextView; unbind does nothing.
 */
package eu.obvano.motveu.views;

import android.view.View;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlayerProgressView_ViewBinding implements Unbinder {
    @Override public void unbind() {}

    public PlayerProgressView_ViewBinding(PlayerProgressView target, View source) {
        target.poorConnectionTextView = Utils.findRequiredViewAsType(source, R.id.text_view_poor_connection, "field 'poorConnectionTextView'", TextView.class);
    }
}
