/*
 * Hosts a WebView that loads a start URL from the arguments and watches in-page navigation for an
 * end URL. When a request URL contains the end URL, the fragment pops itself and, based on the
 * URL's query parameters, opens the TV or VOD player with its own arguments as extras. Arguments
 * also decide whether the toolbar shows, and the toolbar's navigation button pops the back stack.
 */
package eu.obvano.motveu.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.activities.VodPlayerActivity;

public class WebFragment extends BaseAnalyticsFragment {

    public static final String TAG = WebFragment.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Shared by the toolbar button and the end-URL redirect; it pops whatever entry is on top of
     * the parent manager's back stack.
     */
    private void goBack() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Null until onCreateView has bound the views.
     */
    @Nullable
    public WebView getWebView() {
        return webView;
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return "Web View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setNavigationOnClickListener(v -> goBack());
        webView.setBackgroundColor(view.getResources().getColor(R.color.colorBackground));
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        // Either URL may be null. A missing show_toolbar reads as false, so the toolbar is hidden.
        String startUrl = args.getString("start_url");
        String endUrl = args.getString("end_url");
        toolbar.setVisibility(args.getBoolean("show_toolbar") ? View.VISIBLE : View.GONE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every page that finishes, so the bar stays hidden after the first load.
                progressBar.setVisibility(View.GONE);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The match is a substring test on the full request URL and applies only from API
                // 21, where this overload exists. Returning true stops the WebView from loading
                // that URL. The posted work runs after the callback returns: it pops this fragment
                // first, then handles the redirect.
                if (Build.VERSION.SDK_INT >= 21 && !TextUtils.isEmpty(endUrl) && request.getUrl().toString().contains(endUrl)) {
                    webView.post(() -> {
                        goBack();
                        handleRedirectUrl(request.getUrl().toString());
                    });
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // The load is posted to the view's queue, so it starts after the client is installed and
        // setup has returned.
        webView.post(() -> webView.loadUrl(startUrl));
    }

    /**
     * A channel id wins over a vod id. Example: "?channels_id=12&vods_id=5" invalidates channels
     * and opens the TV player for 12; "?vods_id=5" alone opens the VOD player; neither positive
     * does nothing beyond the earlier pop.
     */
    private void handleRedirectUrl(String redirectUrl) {
        Uri url = Uri.parse(redirectUrl);
        long channelId = getLongQueryParameter(url, "channels_id");
        long vodId = getLongQueryParameter(url, "vods_id");
        if (channelId > 0) {
            sendChannelsInvalidated();
            openTvPlayer(channelId);
        } else if (vodId > 0) {
            openVodPlayer(vodId);
        }
    }

    /**
     * Returns 0 for a missing, empty or non-numeric value, so callers treat 0 as absent. Example:
     * "abc" prints a stack trace and gives 0.
     */
    private static long getLongQueryParameter(Uri url, String parameterName) {
        String parameterValue = url.getQueryParameter(parameterName);
        if (!TextUtils.isEmpty(parameterValue)) {
            try {
                return Long.parseLong(parameterValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Skipped when the fragment is no longer attached to a context.
     */
    private void sendChannelsInvalidated() {
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notification_channels_invalidated"));
        }
    }

    /**
     * Forwards this fragment's arguments as extras, adding the channel id; onActivityCreated has
     * already ensured the arguments exist.
     */
    private void openTvPlayer(long channelId) {
        Intent intent = new Intent(getActivity(), TvPlayerActivity.class);
        intent.putExtras(new Bundle(getArguments()));
        intent.putExtra("channel_id", channelId);
        startActivity(intent);
    }

    private void openVodPlayer(long vodId) {
        Intent intent = new Intent(getActivity(), VodPlayerActivity.class);
        intent.setAction(VodPlayerActivity.ACTION_PLAY_VOD);
        intent.putExtras(new Bundle(getArguments()));
        intent.putExtra("vods_id", vodId);
        startActivity(intent);
    }
}
