package eu.obvano.motveu.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class FormSectionView_ViewBinding implements Unbinder {

    public FormSectionView_ViewBinding(FormSectionView view, View source) {
        view.titleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'titleTextView'", TextView.class);
        view.fieldsContainer = Utils.findRequiredViewAsType(source, R.id.fields_container, "field 'fieldsContainer'", LinearLayout.class);
        view.removeButton = Utils.findRequiredViewAsType(source, R.id.button_remove, "field 'removeButton'", MaterialButton.class);
    }

}
