/*
 * Binding object that ButterKnife.bind builds for ContactFormSectionView. Its constructor finds
 * the section container and add button by ID and writes them into the view's fields, and unbind
 * sets them back to null.
 */
package eu.obvano.motveu.views;

import android.view.View;
import android.widget.LinearLayout;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class ContactFormSectionView_ViewBinding implements Unbinder {

    private ContactFormSectionView target;

    public ContactFormSectionView_ViewBinding(ContactFormSectionView view, View source) {
        this.target = view;
        // findRequiredViewAsType throws if the ID is missing or the view has another type; the
        // quoted text names the field in that error.
        view.sectionsContainer = Utils.findRequiredViewAsType(source, R.id.sections_container, "field 'sectionsContainer'", LinearLayout.class);
        view.addButton = Utils.findRequiredViewAsType(source, R.id.button_add_section, "field 'addButton'", MaterialButton.class);
    }

    @Override
    public void unbind() {
        ContactFormSectionView target = this.target;
        // A second unbind fails here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.sectionsContainer = null;
        target.addButton = null;
    }
}
