/*
 * Binds the error screen's message text and retry button into its fragment and clears both on
 * unbind. No listener is attached to the retry button here.
 */
package eu.obvano.motveu.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ErrorFragment_ViewBinding implements Unbinder {
    private ErrorFragment target;

    public ErrorFragment_ViewBinding(ErrorFragment target, View source) {
        this.target = target;
        target.messageTextView = Utils.findRequiredViewAsType(source, R.id.textview_message, "field 'messageTextView'", TextView.class);
        target.retryButton = Utils.findRequiredViewAsType(source, R.id.button_retry, "field 'retryButton'", Button.class);
    }

    @Override
    public void unbind() {
        ErrorFragment target = this.target;
        // Calling unbind twice throws, since the first call nulls target before clearing the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.messageTextView = null;
        target.retryButton = null;
    }
}
