/*
 * Screen for entering a registration code, backed by PhoneCodeViewModel through data binding. The
 * click listener bound in onCreateView subscribes to the view model's submitCode() LiveData. A
 * response with success status and non-null data replaces the content container with the success
 * screen, and any other non-null response shows an error toast.
 */
package eu.obvano.motveu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import br.umtelecom.play.R;
import eu.obvano.motveu.databinding.FragmentRegistrationCodeBinding;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.CsmsErrorMapper;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.viewmodel.PhoneCodeViewModel;

public class RegistrationCodeFragment extends Fragment {
    public final static String TAG = RegistrationCodeFragment.class.getSimpleName();

    /**
     * The only response status treated as success; any other status is passed to CsmsErrorMapper
     * for a message.
     */
    private static final int STATUS_SUCCESS = 1;

    private PhoneCodeViewModel viewModel;

    /**
     * A thrown error takes priority when choosing the message; the status code is mapped only when
     * error is null.
     */
    private void showError(ApiResponse response) {
        int errorMessage;
        Throwable error = response.error;
        if (error != null) {
            errorMessage = ErrorMessages.getErrorMessageResId(error);
        } else {
            errorMessage = CsmsErrorMapper.toMessageResource(response.status);
        }
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    private void observeState() {
        // Each click calls submitCode() and registers another observer. The observer is scoped to
        // the view's lifecycle, so it is removed when the view is destroyed.
        viewModel.submitCode().observe(getViewLifecycleOwner(), response -> {
            // A null response is ignored and neither shows an error nor navigates.
            if (response == null) {
                return;
            }
            if (response.status == STATUS_SUCCESS && response.data != null) {
                navigateToSuccess();
            } else {
                showError(response);
            }
        });
    }

    private void navigateToSuccess() {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // Replaces whatever occupies R.id.content with the success screen and tags it so it can be
        // looked up.
        transaction.replace(R.id.content,
                RegistrationSuccessFragment.newInstance(RegistrationSuccessFragment.METHOD_PHONE_CODE),
                RegistrationSuccessFragment.TAG);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The provider is scoped to this fragment, so the same view model instance is returned
        // across view recreation.
        viewModel = new ViewModelProvider(this).get(PhoneCodeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentRegistrationCodeBinding binding
                = FragmentRegistrationCodeBinding.inflate(inflater, container, false);
        // Binding needs a lifecycle owner for LiveData expressions in the layout to update.
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);
        binding.setClickListener(view -> observeState());
        return binding.getRoot();
    }
}
