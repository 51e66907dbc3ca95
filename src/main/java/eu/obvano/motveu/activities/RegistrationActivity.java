package eu.obvano.motveu.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.fragments.RegistrationFragment;

public class RegistrationActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        ButterKnife.bind(this);
        setupToolbar(toolbar);

        Fragment fragment = new RegistrationFragment();
        if (getIntent().getExtras() != null) {
            fragment.r1(new Bundle(getIntent().getExtras()));
        } else {
            fragment.r1(new Bundle());
        }

        FragmentTransaction transaction = q().j();
        transaction.p(R.id.content, fragment, RegistrationFragment.TAG);
        transaction.h();
    }

    @Override
    protected String getScreenName() {
        return "Registration";
    }
}
