/*
 * Forwards each after-text-changed event from data binding to one callback, tagged with the
 * integer source id given at construction, so a single callback can tell several fields apart.
 */
package eu.obvano.motveu.text;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class EditableTextWatcher implements TextViewBindingAdapter.AfterTextChanged {

    final TextEditCallback callback;
    final int sourceId;

    public EditableTextWatcher(final TextEditCallback callback, final int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void afterTextChanged(Editable s) {
        callback.onTextEdited(sourceId, s);
    }

    public interface TextEditCallback {

        void onTextEdited(int sourceId, Editable s);
    }
}
