/*
 * Shows a payment page in a web view with the activity locked to portrait, and closes itself when
 * the page navigates to a URL carrying the exit marker. The views are bound in onCreateView, the
 * toolbar and background are set in onViewCreated, and the web view is configured and loaded from
 * the "start_url" argument in onActivityCreated. Closing pops the back stack and frees the
 * orientation again; only an exit through the page also notifies the listener, the toolbar's back
 * button does not.
 */
package eu.obvano.motveu.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class WebPaymentFragment extends Fragment {

    public static final String TAG = WebPaymentFragment.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Called only after a page-driven exit; when it is null that step is skipped.
     */
    private PaymentExitListener exitListener;

    private void closeFragment() {
        getParentFragmentManager().popBackStack();
        if (getActivity() != null) {
            // Undoes the portrait lock set in onActivityCreated.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void onPaymentFinished() {
        closeFragment();
        if (exitListener != null) {
            exitListener.onExit();
        }
    }

    public interface PaymentExitListener {
        void onExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_payment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setNavigationOnClickListener(v -> closeFragment());
        webView.setBackgroundColor(view.getResources().getColor(R.color.colorBackground));
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle args = getArguments();
        // Without arguments there is no start URL, so setup fails at once instead of showing an
        // empty page.
        if (args == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        String startUrl = args.getString("start_url");

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is hidden once the first page finishes and is never shown again for
                // later navigations.
                progressBar.setVisibility(View.GONE);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A URL such as "...?id=1&exitMobileView=true" ends the flow, but the marker as
                // the first query parameter ("?exitMobileView=true") does not match and loads
                // normally.
                if (Build.VERSION.SDK_INT >= 21 && request.getUrl().toString().contains("&exitMobileView=true")) {
                    // Posting delays the fragment pop until this callback has returned, so the web
                    // view is not torn down while it is still dispatching.
                    webView.post(WebPaymentFragment.this::onPaymentFinished);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // The load is queued on the view, so it starts after the current lifecycle callback
        // finishes.
        webView.post(() -> webView.loadUrl(startUrl));
    }
}
