/*
 * Shows an error message with a retry button. The message and listener can be set before or after
 * the view exists, and the message is kept in a view model so it survives recreation.
 */
package eu.obvano.motveu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.viewmodel.ErrorMessageViewModel;

public class ErrorFragment extends BaseAnalyticsFragment {

    @BindView(R.id.textview_message)
    TextView messageTextView;

    @BindView(R.id.button_retry)
    Button retryButton;

    private View.OnClickListener retryListener;
    private ErrorMessageViewModel viewModel;

    private String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container, false);
        ButterKnife.bind(this, view);

        // Scoped to this fragment, so a message saved in onPause is found again after recreation;
        // it overrides the field only when non-null.
        viewModel = new ViewModelProvider(this).get(ErrorMessageViewModel.class);
        String savedMessage = viewModel.getMessage();
        if (savedMessage != null) {
            message = savedMessage;
        }

        updateMessageText();
        applyRetryListener();
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Session Error";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause, so the text is there if the fragment is recreated.
        viewModel.setMessage(message);
    }

    public void setMessage(String message) {
        this.message = message;
        updateMessageText();
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
        applyRetryListener();
    }

    /**
     * The null checks let the setters run before onCreateView; the stored values are applied once
     * the views are bound.
     */
    private void applyRetryListener() {
        if (retryButton != null) {
            retryButton.setOnClickListener(retryListener);
        }
    }

    private void updateMessageText() {
        if (messageTextView != null) {
            messageTextView.setText(message);
        }
    }
}
