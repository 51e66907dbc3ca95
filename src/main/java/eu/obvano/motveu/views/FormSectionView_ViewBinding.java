/*
 * ButterKnife binding for FormSectionView. The constructor finds the title, fields container and
 * remove button by ID and writes them straight into the view's fields, which is why those fields
 * have no private modifier; unbind clears them.
 */
package eu.obvano.motveu.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class FormSectionView_ViewBinding implements Unbinder {

    private FormSectionView target;

    public FormSectionView_ViewBinding(FormSectionView view, View source) {
        this.target = view;
        view.titleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'titleTextView'", TextView.class);
        view.fieldsContainer = Utils.findRequiredViewAsType(source, R.id.fields_container, "field 'fieldsContainer'", LinearLayout.class);
        view.removeButton = Utils.findRequiredViewAsType(source, R.id.button_remove, "field 'removeButton'", MaterialButton.class);
    }

    @Override
    public void unbind() {
        FormSectionView target = this.target;
        // Only one unbind per binding is allowed: target is nulled right after this check, so a
        // repeat call lands here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.titleTextView = null;
        target.fieldsContainer = null;
        target.removeButton = null;
    }
}
