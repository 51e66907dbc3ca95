package eu.obvano.motveu.text;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class EditableTextWatcher implements TextViewBindingAdapter.AfterTextChanged {

    final TextEditCallback callback;
    final int position;

    public EditableTextWatcher(final TextEditCallback callback, final int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void afterTextChanged(Editable s) {
        callback.onTextEdited(position, s);
    }

    public interface TextEditCallback {

        void onTextEdited(int position, Editable s);
    }
}
