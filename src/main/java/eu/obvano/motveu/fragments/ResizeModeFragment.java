/*
 * Bottom sheet that lists three video resize modes, marks the mode the layout currently uses, and
 * applies the mode the user picks. Every mode entry shares the id CATEGORY_MANUAL and carries its
 * mode in an Intent extra named "resize_mode". onStart reads the layout's mode and checks the
 * entry with the same extra, and onActionSelected reads the extra back and sets it on the layout.
 * The layout is held weakly, and both steps are skipped once it is gone.
 */
package eu.obvano.motveu.fragments;

import android.content.Intent;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import br.umtelecom.play.R;
import eu.obvano.motveu.utils.BottomSheetAction;

import java.lang.ref.WeakReference;
import java.util.List;

public class ResizeModeFragment extends BaseBottomSheetFragment {
    public final static String TAG = ResizeModeFragment.class.getSimpleName();

    private static final int CATEGORY_CANCEL = -1;
    private static final int CATEGORY_MANUAL = 1;

    private WeakReference<AspectRatioFrameLayout> layoutRef;

    public static ResizeModeFragment newInstance(AspectRatioFrameLayout layout) {
        ResizeModeFragment fragment = new ResizeModeFragment();
        fragment.layoutRef = new WeakReference<>(layout);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Video Resize Mode Selection";
    }

    /**
     * Labels are fixed English strings rather than resources. Any mode other than the three listed
     * throws, and setActions passes only those three.
     */
    private String modeLabel(int mode) {
        switch (mode) {
            case AspectRatioFrameLayout.RESIZE_MODE_FIT:
                return "Aspect fit";
            case AspectRatioFrameLayout.RESIZE_MODE_FILL:
                return "Fill screen";
            case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                return "Aspect fill";
        }
        throw new IllegalArgumentException("Unknown resizeMode: " + mode);
    }

    @Override
    public void setActions(List<BottomSheetAction> actions) {
        actions.add(resizeOption(AspectRatioFrameLayout.RESIZE_MODE_FIT));
        actions.add(resizeOption(AspectRatioFrameLayout.RESIZE_MODE_FILL));
        actions.add(resizeOption(AspectRatioFrameLayout.RESIZE_MODE_ZOOM));
        actions.add(dividerOption());
        actions.add(cancelOption());
    }

    private BottomSheetAction cancelOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_CANCEL);
        builder.title(getString(R.string.label_cancel));
        builder.iconResId(R.drawable.icons_cancel);
        return builder.build();
    }

    private BottomSheetAction dividerOption() {
        return BottomSheetAction.Builder.newSecondary().build();
    }

    /**
     * The Intent is used only to carry the mode value; it is never started.
     */
    private BottomSheetAction resizeOption(int resizeMode) {
        Intent intent = new Intent();
        intent.putExtra("resize_mode", resizeMode);

        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_MANUAL);
        builder.title(modeLabel(resizeMode));
        builder.intent(intent);
        return builder.build();
    }

    /**
     * The divider and cancel entries carry no intent and are skipped. An entry missing the extra
     * reads as -1, which onStart never passes as mode.
     */
    private BottomSheetAction findOptionByMode(int mode) {
        for (BottomSheetAction action : getActions()) {
            Intent intent = action.getIntent();
            if (intent == null) {
                continue;
            }

            final int resizeMode = intent.getIntExtra("resize_mode", -1);
            if (resizeMode == mode) {
                return action;
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        AspectRatioFrameLayout layout = layoutRef.get();
        if (layout == null) {
            return;
        }

        int mode = layout.getResizeMode();
        // A mode of -1 is treated as "no mode", so nothing is checked.
        if (mode == -1) {
            return;
        }

        BottomSheetAction action = findOptionByMode(mode);
        if (action == null) {
            return;
        }

        // The entry is checked by its position in getActions(), the same list setActions filled.
        markActionChecked(getActions().indexOf(action));
    }

    @Override
    public void onActionSelected(BottomSheetAction action) {
        // super runs first and dismiss runs last. Cancel has no intent, so it only reaches super
        // and dismiss.
        super.onActionSelected(action);

        Intent intent = action.getIntent();
        if (intent != null) {
            int mode = intent.getIntExtra("resize_mode", -1);

            AspectRatioFrameLayout layout = layoutRef.get();
            if (mode != -1 && layout != null) {
                layout.setResizeMode(mode);
            }
        }

        dismiss();
    }
}
