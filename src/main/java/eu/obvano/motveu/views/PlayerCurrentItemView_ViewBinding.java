/*
 * Assigns the title and subtitle text views of a PlayerCurrentItemView; each lookup throws if the
 * id is absent or the view is not a TextView, and unbind leaves both set.
 */
package eu.obvano.motveu.views;

import android.view.View;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlayerCurrentItemView_ViewBinding implements Unbinder {
    @Override public void unbind() {}

    public PlayerCurrentItemView_ViewBinding(PlayerCurrentItemView target, View source) {
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'titleTextView'", TextView.class);
        target.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_subtitle, "field 'subtitleTextView'", TextView.class);
    }
}
