/*
 * Fills RegistrationActivity's toolbar field from the given view by its id; ButterKnife throws if
 * that view is absent or not a Toolbar.
 */
package eu.obvano.motveu.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RegistrationActivity_ViewBinding implements Unbinder {
    public RegistrationActivity_ViewBinding(RegistrationActivity target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    /**
     * Nothing is cleared here, so the toolbar field keeps its view.
     */
    @Override
    public void unbind() {
    }
}
