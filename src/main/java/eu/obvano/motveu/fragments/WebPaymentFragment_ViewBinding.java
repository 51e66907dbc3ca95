package eu.obvano.motveu.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WebPaymentFragment_ViewBinding implements Unbinder {
    public WebPaymentFragment_ViewBinding(WebPaymentFragment webPaymentFragment, View view) {
        webPaymentFragment.toolbar = Utils.e(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        webPaymentFragment.webView = Utils.e(view, R.id.web_view, "field 'webView'", WebView.class);
        webPaymentFragment.progressBar = Utils.e(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }
}
