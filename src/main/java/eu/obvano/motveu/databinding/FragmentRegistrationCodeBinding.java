/*
 * Declares the binding for the registration code screen. It holds its four views: the submit
 * button, the code and phone input layouts and the progress bar. It also holds two variables, a
 * click listener and a PhoneCodeViewModel, whose abstract setters a concrete subclass implements.
 * Callers get an instance through inflate, which builds the fragment_registration_code layout via
 * ViewDataBinding.inflateInternal.
 */
package eu.obvano.motveu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.umtelecom.play.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import eu.obvano.motveu.viewmodel.PhoneCodeViewModel;

public abstract class FragmentRegistrationCodeBinding extends ViewDataBinding {
    @NonNull
    public final MaterialButton submitButton;

    @NonNull
    public final TextInputLayout codeLayout;

    @NonNull
    public final TextInputLayout phoneLayout;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Protected so that a subclass's setClickListener can store the listener it is given; null is
     * allowed by the setter's annotation.
     */
    protected View.OnClickListener mClickListener;

    protected PhoneCodeViewModel mViewModel;

    /**
     * Receives views that the subclass has already located and keeps them in the final fields;
     * _localFieldCount is passed unchanged to ViewDataBinding.
     */
    protected FragmentRegistrationCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                              MaterialButton submitButton, TextInputLayout codeLayout, TextInputLayout phoneLayout,
                                              ProgressBar progressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.codeLayout = codeLayout;
        this.phoneLayout = phoneLayout;
        this.progressBar = progressBar;
    }

    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    public abstract void setViewModel(@Nullable PhoneCodeViewModel viewModel);

    /**
     * Delegates to the four-argument overload with DataBindingUtil's default component, so callers
     * need not supply one.
     */
    @NonNull
    public static FragmentRegistrationCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentRegistrationCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
                                                          @Nullable Object component) {
        // With attachToRoot true the inflated root is also added to root; with false, root only
        // supplies layout parameters.
        return (FragmentRegistrationCodeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_registration_code, root, attachToRoot, component);
    }
}
