/*
 * Shows the registration screen: once the layout is inflated and the toolbar bound, it creates a
 * CicoRegistrationFragment, gives it a copy of the launching intent's extras or an empty bundle,
 * and puts it in the content container.
 */
package eu.obvano.motveu.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.fragments.CicoRegistrationFragment;

public class RegistrationActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Binding must follow setContentView so the toolbar view exists when the field is filled.
        ButterKnife.bind(this);
        setupToolbar(toolbar);

        Fragment fragment = new CicoRegistrationFragment();
        // Both branches set arguments, so the fragment never sees null arguments.
        if (getIntent().getExtras() != null) {
            fragment.setArguments(new Bundle(getIntent().getExtras()));
        } else {
            fragment.setArguments(new Bundle());
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment, CicoRegistrationFragment.TAG);
        transaction.commit();
    }

    @Override
    protected String getScreenName() {
        return "Registration";
    }
}
