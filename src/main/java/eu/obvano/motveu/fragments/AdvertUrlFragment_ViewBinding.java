package eu.obvano.motveu.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdvertUrlFragment_ViewBinding implements Unbinder {

    public AdvertUrlFragment_ViewBinding(final AdvertUrlFragment fragment, final View view) {
        fragment.webView = Utils.e(view, R.id.web_view, "field 'webView'", WebView.class);
        fragment.progressBar = Utils.e(view, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    }
}
