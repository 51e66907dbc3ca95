/*
 * Fills WebPaymentFragment's toolbar, web view and progress bar fields from its inflated layout
 * when ButterKnife.bind runs in onCreateView, and nulls them again in unbind; the fragment's later
 * setup steps depend on these fields being set here.
 */
package eu.obvano.motveu.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WebPaymentFragment_ViewBinding implements Unbinder {
    private WebPaymentFragment target;

    public WebPaymentFragment_ViewBinding(WebPaymentFragment webPaymentFragment, View view) {
        this.target = webPaymentFragment;
        webPaymentFragment.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        webPaymentFragment.webView = Utils.findRequiredViewAsType(view, R.id.web_view, "field 'webView'", WebView.class);
        webPaymentFragment.progressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        WebPaymentFragment target = this.target;
        // After the first unbind the target is null, so calling it again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbar = null;
        target.webView = null;
        target.progressBar = null;
    }
}
