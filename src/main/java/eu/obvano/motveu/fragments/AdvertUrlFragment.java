/*
 * Shows the page at the action_url argument in a JavaScript-enabled WebView and hides the progress
 * bar once a page finishes loading.
 */
package eu.obvano.motveu.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class AdvertUrlFragment extends BaseAnalyticsFragment {

    public static final String TAG = AdvertUrlFragment.class.getName();

    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    @BindView(R.id.web_view)
    WebView webView;

    /**
     * A null or empty URL loads nothing and leaves the progress bar visible. The load is posted to
     * run later on the UI thread rather than inside onActivityCreated.
     */
    private void loadActionUrl() {
        final Bundle arguments = getArguments();

        // The Bundle itself must exist; only the URL inside it may be missing.
        if (arguments == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        final String actionUrl = arguments.getString("action_url");

        if (!TextUtils.isEmpty(actionUrl)) {
            webView.post(() -> webView.loadUrl(actionUrl));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Settings and client are configured in onViewCreated, which runs before onActivityCreated
        // starts the load.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Runs for each page that finishes, so the bar stays hidden after the first one.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadActionUrl();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                   final ViewGroup container,
                   final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_advert_url, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Web View";
    }
}
