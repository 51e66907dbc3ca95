/*
 * Implements the success-screen binding by tracking which variables changed in a bit mask and
 * pushing only those into the views. Each setter stores its value, sets its bit, notifies property
 * observers and requests a rebind. executeBindings later reads and clears the mask under the
 * object's lock, then updates the image, title, button text and click handler. The click listener
 * is applied through a reusable wrapper object held in clickListenerCache.
 */
package eu.obvano.motveu.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.utils.ViewUtils;

public class RegistrationSuccessBindingImpl extends FragmentRegistrationSuccessBinding {

    /**
     * Both stay null because this layout has no included layouts and no extra id-only views to
     * map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final ImageView imageView;
    @NonNull
    private final TextView titleView;
    // variables
    @Nullable
    private RegistrationSuccessClickListener clickListenerCache;

    /**
     * mapBindings walks root and fills a four-slot array: the scroll view at 0, image at 1, title
     * at 2 and button at 3.
     */
    public RegistrationSuccessBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, RegistrationSuccessBindingImpl.sIncludes, RegistrationSuccessBindingImpl.sViewsWithIds));
    }
    private RegistrationSuccessBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are watched, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
                , (MaterialButton) bindings[3]
        );
        // Tags are cleared once the views are mapped; only the root keeps a tag, set by
        // setRootTag.
        this.button.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.imageView = (ImageView) bindings[1];
        this.imageView.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        setRootTag(root);
        // Invalidate through binding if needed
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x10 alone marks everything stale, because every mask in executeBindings
            // includes 0x10.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (eu.obvano.motveu.BR.imageResId == variableId) {
            // The value is unboxed to int, so a null Integer here throws NullPointerException.
            setImageResId((Integer) variable);
        }
        else if (eu.obvano.motveu.BR.buttonText == variableId) {
            setButtonText((String) variable);
        }
        else if (eu.obvano.motveu.BR.clickListener == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else if (eu.obvano.motveu.BR.title == variableId) {
            setTitle((String) variable);
        }
        else {
            // An unknown variable id is ignored and reported to the caller as false.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setImageResId(int ImageResId) {
        this.mImageResId = ImageResId;
        synchronized(this) {
            // Bits are imageResId 0x1, buttonText 0x2, title 0x4 and clickListener 0x8. Each
            // setter ORs in its own bit so that changes pending from other setters are kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setButtonText(@Nullable String ButtonText) {
        this.mButtonText = ButtonText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed together under the lock. A setter that runs during the
        // rebind therefore sets a fresh bit for the next pass instead of being lost. The field
        // starts as all ones, so the first pass updates every view.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int imageResId = mImageResId;
        java.lang.String buttonText = mButtonText;
        java.lang.String title = mTitle;
        android.view.View.OnClickListener clickListener = mClickListener;
        RegistrationSuccessClickListener clickListenerWrapper = null;
        // Example: after only setTitle, dirtyFlags is 0x4, so titleDirty = 0x4 & 0x14 = 0x4 while
        // the other masks are 0, and only titleView is updated.
        long imageResIdDirty = dirtyFlags & 0x11L;
        long buttonTextDirty = dirtyFlags & 0x12L;
        long titleDirty = dirtyFlags & 0x14L;
        long clickListenerDirty = dirtyFlags & 0x18L;
        // One wrapper is reused across rebinds; only its target listener is replaced.
        if (clickListenerDirty != 0L && clickListener != null) {
            RegistrationSuccessClickListener listenerCache = clickListenerCache;
            if (listenerCache == null) {
                listenerCache = new RegistrationSuccessClickListener();
                clickListenerCache = listenerCache;
            }
            clickListenerWrapper = listenerCache.setValue(clickListener);
        }
        // If the listener was set to null, the wrapper stays null and the button's click handler
        // is removed.
        if (clickListenerDirty != 0L) {
            this.button.setOnClickListener(clickListenerWrapper);
        }
        if (buttonTextDirty != 0L) {
            TextViewBindingAdapter.setText(this.button, buttonText);
        }
        if (imageResIdDirty != 0L) {
            ViewUtils.setImageResourceId(this.imageView, imageResId);
        }
        if (titleDirty != 0L) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
    /**
     * Forwards clicks to whichever listener setValue last stored.
     */
    public static class RegistrationSuccessClickListener implements android.view.View.OnClickListener{
        private android.view.View.OnClickListener value;
        public RegistrationSuccessClickListener setValue(android.view.View.OnClickListener aValue) {
            this.value = aValue;
            // Returning null for a null target lets callers install no handler at all, rather than
            // a wrapper with nothing to call.
            return aValue == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
