/*
 * Shows the last screen of registration. newInstance records which registration method was used,
 * and onCreateView fills a data-binding layout with an icon, title and button text chosen for that
 * method. The button restarts MainActivity as the only activity in a fresh task. Any method value
 * other than email gets the phone-code presentation.
 */
package eu.obvano.motveu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.umtelecom.play.R;
import eu.obvano.motveu.activities.MainActivity;
import eu.obvano.motveu.databinding.FragmentRegistrationSuccessBinding;

public class RegistrationSuccessFragment extends Fragment {
    public final static String TAG = RegistrationSuccessFragment.class.getSimpleName();

    static final int METHOD_INPUT_EMAIL = 1;
    static final int METHOD_PHONE_CODE = 2;

    /**
     * Defaults to phone code and is set only by newInstance, not stored in the fragment arguments,
     * so a fragment the system recreates falls back to this default.
     */
    private int method = METHOD_PHONE_CODE;

    private void returnToMain() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the existing activity stack, so Back cannot
        // lead into the registration flow again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public static RegistrationSuccessFragment newInstance(int method) {
        RegistrationSuccessFragment fragment = new RegistrationSuccessFragment();
        fragment.method = method;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentRegistrationSuccessBinding binding
                = FragmentRegistrationSuccessBinding.inflate(inflater, container, false);

        if (method == METHOD_INPUT_EMAIL) {
            binding.setImageResId(R.drawable.icons_info);
            binding.setTitle(getString(R.string.message_registration_success_method_email));
            binding.setButtonText(getString(R.string.label_you_can_log_in_after));
        } else {
            binding.setImageResId(R.drawable.icons_ok);
            binding.setTitle(getString(R.string.message_registration_success_method_none));
            binding.setButtonText(getString(R.string.label_you_can_log_in_now));
        }

        binding.setClickListener(view -> returnToMain());
        return binding.getRoot();
    }
}
