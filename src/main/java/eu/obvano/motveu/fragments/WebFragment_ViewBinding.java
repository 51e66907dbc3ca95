package eu.obvano.motveu.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WebFragment_ViewBinding implements Unbinder {
    public WebFragment_ViewBinding(WebFragment webFragment, View view) {
        webFragment.toolbar = Utils.e(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        webFragment.webView = Utils.e(view, R.id.web_view, "field 'webView'", WebView.class);
        webFragment.progressBar = Utils.e(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }
}
