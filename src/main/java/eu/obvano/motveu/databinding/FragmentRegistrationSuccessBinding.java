/*
 * Declares the binding for the registration success screen. It exposes one MaterialButton and four
 * variables: an image resource id, button text, a click listener and a title. Subclasses implement
 * the setters that apply these to views. inflate builds an instance from
 * fragment_registration_success, using either the default or a given binding component.
 */
package eu.obvano.motveu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.umtelecom.play.R;

import com.google.android.material.button.MaterialButton;

public abstract class FragmentRegistrationSuccessBinding extends ViewDataBinding {
    @NonNull
    public final MaterialButton button;

    /**
     * An int, so it has no null state and stays 0 until setImageResId is called.
     */
    protected int mImageResId;

    protected String mButtonText;

    protected View.OnClickListener mClickListener;

    protected String mTitle;

    /**
     * Only the button is passed up as a public field; any other views in the layout are left to
     * the subclass to keep privately.
     */
    protected FragmentRegistrationSuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                 MaterialButton button) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
    }

    /**
     * Takes a primitive int, so unlike the other setters it cannot be cleared with null.
     */
    public abstract void setImageResId(int imageResId);

    public abstract void setButtonText(@Nullable String buttonText);

    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    public abstract void setTitle(@Nullable String title);

    /**
     * Same as the deprecated overload but with DataBindingUtil's default component filled in.
     */
    @NonNull
    public static FragmentRegistrationSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentRegistrationSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
                                                             @Nullable Object component) {
        return (FragmentRegistrationSuccessBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_registration_success, root, attachToRoot, component);
    }
}
