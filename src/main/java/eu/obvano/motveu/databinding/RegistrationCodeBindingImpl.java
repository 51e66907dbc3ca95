/*
 * Binds a registration screen's phone field, code field, submit button and progress bar to the
 * form of a PhoneCodeViewModel. Form property changes (through onFieldChange) and the variable
 * setters set bits in mDirtyFlags and request a rebind. executeBindings then takes those bits and
 * updates only the views whose inputs changed. Edits flow back the other way: the inverse
 * listeners write the phone and code text into the form, and the after-change watchers call the
 * view model's validation methods. Clicks on submit go through a reusable wrapper that forwards to
 * the supplied click listener.
 */
package eu.obvano.motveu.databinding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eu.obvano.motveu.text.EditableTextWatcher;
import eu.obvano.motveu.model.forms.RegistrationCodeForm;
import eu.obvano.motveu.utils.ViewUtils;
import eu.obvano.motveu.viewmodel.PhoneCodeViewModel;

/**
 * Besides binding views, the class is the TextEditCallback for both input watchers, so every edit
 * in either field comes back through onTextEdited.
 */
public class RegistrationCodeBindingImpl extends FragmentRegistrationCodeBinding implements EditableTextWatcher.TextEditCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both are null, so mapBindings gets no included layouts and no extra id-only views to
        // collect.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final TextInputEditText phoneInput;
    @NonNull
    private final TextInputEditText codeInput;
    // variables
    @Nullable
    private RegistrationCodeClickListener clickListenerCache;
    // listeners
    private final TextViewBindingAdapter.AfterTextChanged phoneListener;
    private final TextViewBindingAdapter.AfterTextChanged codeListener;
    // Inverse Binding Event Handlers
    private InverseBindingListener phoneInverse = new InverseBindingListener() {
        // Runs when the phone field's text changes and copies it into form.phone; if the view
        // model or its form is null, the edit stays only in the view.
        @Override
        public void onChange() {
            // Inverse of viewModel.form.phone
            //         is viewModel.form.setPhone((java.lang.String) callbackArg_0)
            String phoneText = TextViewBindingAdapter.getTextString(phoneInput);
            // viewModel
            PhoneCodeViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.form
            RegistrationCodeForm viewModelForm = null;
            // viewModel.form != null
            boolean viewModelFormJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelForm = viewModel.getForm();

                viewModelFormJavaLangObjectNull = (viewModelForm) != (null);
                if (viewModelFormJavaLangObjectNull) {




                    viewModelForm.setPhone(((java.lang.String) (phoneText)));
                }
            }
        }
    };
    /**
     * Mirrors phoneInverse for the code field, writing the text into the form through setCode and
     * skipping the write when the view model or form is null.
     */
    private InverseBindingListener codeInverse = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.form.code
            //         is viewModel.form.setCode((java.lang.String) callbackArg_0)
            String codeText = TextViewBindingAdapter.getTextString(codeInput);
            // viewModel
            PhoneCodeViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.form
            RegistrationCodeForm viewModelForm = null;
            // viewModel.form != null
            boolean viewModelFormJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelForm = viewModel.getForm();

                viewModelFormJavaLangObjectNull = (viewModelForm) != (null);
                if (viewModelFormJavaLangObjectNull) {




                    viewModelForm.setCode(((java.lang.String) (codeText)));
                }
            }
        }
    };
    // End Inverse Binding Event Handlers


    public RegistrationCodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for seven view slots; the private constructor reads indices 0 to 6 from
        // that array, so the count and the indices must match.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, RegistrationCodeBindingImpl.sIncludes, RegistrationCodeBindingImpl.sViewsWithIds));
    }
    private RegistrationCodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed objects this binding tracks; its slot 0 is the form,
        // registered in executeBindings and dispatched in onFieldChange. Indices 5, 3, 1 and 6 are
        // the submit button, code layout, phone layout and progress bar held by the superclass.
        super(bindingComponent, root, 1
                , (MaterialButton) bindings[5]
                , (TextInputLayout) bindings[3]
                , (TextInputLayout) bindings[1]
                , (ProgressBar) bindings[6]
        );
        // Each captured view has its tag cleared once it is held in a field.
        this.submitButton.setTag(null);
        this.codeLayout.setTag(null);
        this.phoneLayout.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.phoneInput = (TextInputEditText) bindings[2];
        this.phoneInput.setTag(null);
        this.codeInput = (TextInputEditText) bindings[4];
        this.codeInput.setTag(null);
        this.progressBar.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        this.codeListener = new EditableTextWatcher(this, 2);
        // The second argument is the effect id that onTextEdited switches on: 1 runs
        // validatePhone, and 2, used for codeListener just above, runs validateCode.
        this.phoneListener = new EditableTextWatcher(this, 1);
        // Invalidate through binding if needed
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, so the field's all-ones start value is replaced by the 0x200 bit
     * alone. Each dirty mask in executeBindings includes that bit, so it forces a full rebind,
     * including the one-time text-watcher setup.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any bit still set means executeBindings has not yet consumed a change.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for variable ids this layout does not declare, so callers can tell that the
     * variable was ignored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (eu.obvano.motveu.BR.clickListener == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else if (eu.obvano.motveu.BR.viewModel == variableId) {
            setViewModel((PhoneCodeViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        // Bit 0x2 is used in executeBindings only to rewrap the listener and reattach it to the
        // submit button; it never triggers form reads.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable PhoneCodeViewModel ViewModel) {
        // Bit 0x4 is in every form-derived mask, so a new view model causes the whole form to be
        // re-read on the next bind.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the form registered through updateRegistration, is observed; any other slot
        // returns false and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelForm((RegistrationCodeForm) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each property id the form reports to its own dirty bit, as labelled below. Returning
     * true makes the base class request a rebind, while unknown ids return false and are ignored.
     */
    private boolean onChangeViewModelForm(RegistrationCodeForm ViewModelForm, int fieldId) {
        // whole form
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // phone error
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // phone
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // code error
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // code
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // submit enabled
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // loading
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onTextEdited(int effectId, Editable editable) {
        // Example: typing in the phone field fires the watcher built with id 1, so validatePhone
        // runs; with no view model set, the edit goes unvalidated.
        switch (effectId) {
            case 1: {
                    // viewModel != null
                    boolean viewModelJavaLangObjectNull = false;
                    // viewModel
                    PhoneCodeViewModel viewModel = mViewModel;


                    viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.validatePhone();
                }
                break;
            }
            case 2: {
                    // viewModel != null
                    boolean viewModelJavaLangObjectNull = false;
                    // viewModel
                    PhoneCodeViewModel viewModel = mViewModel;


                    viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.validateCode();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so changes that arrive while views are
        // being updated set fresh bits and lead to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = mClickListener;
        PhoneCodeViewModel viewModel = mViewModel;
        RegistrationCodeClickListener clickListenerWrapper;
        // The wrapper is rebuilt only when the listener bit or the full-rebind bit is set and a
        // listener exists. Otherwise it is null, and the button is then left with no listener when
        // those bits are set.
        if ((dirtyFlags & 0x202L) != 0L && clickListener != null) {
            // One cached wrapper is reused across binds; only its target changes.
            RegistrationCodeClickListener listenerCache = clickListenerCache;
            if (listenerCache == null) {
                listenerCache = new RegistrationCodeClickListener();
                clickListenerCache = listenerCache;
            }
            clickListenerWrapper = listenerCache.setValue(clickListener);
        } else {
            clickListenerWrapper = null;
        }
        RegistrationCodeForm viewModelForm;
        boolean submitEnabled;
        boolean loading;
        String code;
        String codeError;
        String phoneError;
        String phone;
        // 0x3fd covers every bit except the click-listener bit 0x2, so a listener-only change
        // skips reading the form.
        if ((dirtyFlags & 0x3fdL) != 0L) {
            if (viewModel != null) {
                // read viewModel.form
                viewModelForm = viewModel.getForm();
            } else {
                viewModelForm = null;
            }
            // Re-registers slot 0 on the current form on each pass, so observation follows a
            // replaced view model or form and stops when the form is null.
            updateRegistration(0, viewModelForm);
            // Submit state depends on the form, the view model, a full rebind, submitEnabled
            // (0x80) and loading (0x100), since the button also reflects loading.
            long submitDirtyFlags = dirtyFlags & 0x385L;
            if (submitDirtyFlags != 0L) {
                if (viewModelForm != null) {
                    submitEnabled = viewModelForm.isSubmitEnabled();
                } else {
                    submitEnabled = false;
                }
                if (submitDirtyFlags != 0L) {
                    // The chosen bit, 0x800 for enabled or 0x400 for disabled, decides below
                    // whether loading is consulted for the button.
                    if (submitEnabled) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
            } else {
                submitEnabled = false;
            }
            if ((dirtyFlags & 0x305L) != 0L && viewModelForm != null) {
                loading = viewModelForm.isLoading();
            } else {
                loading = false;
            }
            // Each value is read only when its own bit, or the form, view-model or full-rebind
            // bit, is set. For example, a lone code change (0x40) reads getCode and leaves the
            // other values at their defaults, which are not written because their masks miss.
            code = (dirtyFlags & 0x245L) != 0L && viewModelForm != null ? viewModelForm.getCode() : null;
            if ((dirtyFlags & 0x225L) != 0L && viewModelForm != null) {
                codeError = viewModelForm.getCodeError();
            } else {
                codeError = null;
            }
            if ((dirtyFlags & 0x20dL) != 0L && viewModelForm != null) {
                phoneError = viewModelForm.getPhoneError();
            } else {
                phoneError = null;
            }
            if ((dirtyFlags & 0x215L) != 0L && viewModelForm != null) {
                phone = viewModelForm.getPhone();
            } else {
                phone = null;
            }
        } else {
            viewModelForm = null;
            loading = false;
            code = null;
            codeError = null;
            phoneError = null;
            phone = null;
            submitEnabled = false;
        }
        // the button is enabled only when the form allows submitting and nothing is loading
        boolean buttonEnabled;
        // Worked case: loading turns true (0x100) while submitEnabled is true. Then 0x800 is set,
        // loading is re-read as true, buttonEnabled becomes false, the button is disabled and the
        // progress bar is shown.
        if ((dirtyFlags & 0x800L) != 0L) {
            if (viewModelForm != null) {
                loading = viewModelForm.isLoading();
            }
            buttonEnabled = !loading;
        } else {
            buttonEnabled = false;
        }
        long submitDirtyFlags = dirtyFlags & 0x385L;
        // If the submit state was not recomputed, or the form disallows submitting, buttonEnabled
        // is forced false; the button itself is written only when that state was recomputed.
        if (submitDirtyFlags == 0L || !submitEnabled) {
            buttonEnabled = false;
        }
        if (submitDirtyFlags != 0L) {
            this.submitButton.setEnabled(buttonEnabled);
        }
        if ((dirtyFlags & 0x202L) != 0L) {
            this.submitButton.setOnClickListener(clickListenerWrapper);
        }
        if ((dirtyFlags & 0x225L) != 0L) {
            ViewUtils.setInputError(this.codeLayout, codeError);
        }
        if ((dirtyFlags & 0x20dL) != 0L) {
            ViewUtils.setInputError(this.phoneLayout, phoneError);
        }
        if ((dirtyFlags & 0x215L) != 0L) {
            // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged, so
            // echoing the form's value back after an edit does not reset the cursor or loop
            // through the watchers.
            TextViewBindingAdapter.setText(this.phoneInput, phone);
        }
        if ((dirtyFlags & 0x200L) != 0L) {
            // Attached only on a full rebind, since the listeners are fixed fields. The inverse
            // listener fires during onTextChanged, before the after-change listener, so the form
            // already holds the new text when validatePhone or validateCode runs.
            TextViewBindingAdapter.setTextWatcher(this.phoneInput, null, null, this.phoneListener, this.phoneInverse);
            TextViewBindingAdapter.setTextWatcher(this.codeInput, null, null, this.codeListener, this.codeInverse);
        }
        if ((dirtyFlags & 0x245L) != 0L) {
            TextViewBindingAdapter.setText(this.codeInput, code);
        }
        // Progress bar visibility follows loading whenever loading, the form, the view model or a
        // full rebind is dirty.
        if ((dirtyFlags & 0x305L) != 0L) {
            ViewUtils.setViewVisible(this.progressBar, loading);
        }
    }
    /**
     * Lets the submit button keep one listener object while the View.OnClickListener it forwards
     * to is swapped in through setValue.
     */
    public static class RegistrationCodeClickListener implements android.view.View.OnClickListener{
        private android.view.View.OnClickListener value;
        public RegistrationCodeClickListener setValue(android.view.View.OnClickListener aValue) {
            this.value = aValue;
            // Returning null for a null target leaves the button with no listener instead of this
            // wrapper.
            return aValue == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards each click to the listener most recently given to setValue.
            this.value.onClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
