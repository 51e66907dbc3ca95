/*
 * Connects AdvertUrlFragment's webView and progressBar fields to the web_view and progressbar
 * views and nulls both on unbind; a second unbind throws IllegalStateException.
 */
package eu.obvano.motveu.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdvertUrlFragment_ViewBinding implements Unbinder {

    private AdvertUrlFragment target;

    public AdvertUrlFragment_ViewBinding(final AdvertUrlFragment fragment, final View view) {
        this.target = fragment;
        // Each lookup fails if its view is absent or of another type, so the layout must contain
        // both views.
        fragment.webView = Utils.findRequiredViewAsType(view, R.id.web_view, "field 'webView'", WebView.class);
        fragment.progressBar = Utils.findRequiredViewAsType(view, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        AdvertUrlFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.webView = null;
        target.progressBar = null;
    }
}
