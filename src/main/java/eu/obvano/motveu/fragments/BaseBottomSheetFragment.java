/*
 * Builds a bottom sheet dialog whose rows come from a list of BottomSheetAction items. onCreate
 * makes the list and passes it to setActions, and onCreateView turns each entry into an action row
 * or a divider. A tap on a row reaches onActionSelected through the shared click listener, which
 * finds the action in the view tag. In the base methods, the optional Runnable callback runs once,
 * either on selection or on cancel, and is then cleared. onResume logs a screen_view analytics
 * event that includes the profile id read from the arguments in onViewCreated.
 */
package eu.obvano.motveu.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.umtelecom.play.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.utils.BottomSheetAction;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

abstract public class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    private FirebaseAnalytics analytics;
    private List<BottomSheetAction> actions;
    private long profileId;
    private Runnable callback;

    /**
     * Reads the action stored as the row's tag in createActionView; a view without such a tag is
     * ignored.
     */
    private final View.OnClickListener clickListener = view -> {
        Object object = view.getTag();
        if (object instanceof BottomSheetAction) {
            onActionSelected((BottomSheetAction) object);
        }
    };

    /* private methods */

    private View createActionView(ViewGroup parent, BottomSheetAction action) {
        ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.bottomsheet_action, parent, false);
        TextView textViewTitle = layout.findViewById(R.id.textview_title);
        if (textViewTitle != null) {
            textViewTitle.setText(action.getTitle());
        }
        // An icon id of 0 means no icon, since 0 is never a valid resource id, so the image view
        // is left untouched.
        if (action.getIconResId() != 0) {
            ImageView imageViewIcon = layout.findViewById(R.id.imageview_icon);
            if (imageViewIcon != null) {
                imageViewIcon.setImageResource(action.getIconResId());
            }
        }
        layout.setTag(action);
        layout.setOnClickListener(clickListener);

        return layout;
    }

    private View createDividerView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.bottomsheet_divider, parent, false);
    }

    /* public methods */

    @Override
    public void onResume() {
        super.onResume();

        if (shouldLogScreen()) {
            logScreenView();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Forces the sheet fully open each time the dialog is shown, when the Material sheet
        // container can be found in the dialog.
        dialog.setOnShowListener(dialogInterface -> {
            Dialog d = (Dialog) dialogInterface;
            ViewGroup bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            Profile currentProfile = (Profile) args.getSerializable("current_profile");
            // profileId stays 0 when there is no argument bundle or no profile, and logScreenView
            // then leaves profiles_id out of the event.
            profileId = currentProfile != null ? currentProfile.getId() : 0;
        }
    }

    /* public Actions */

    public BottomSheetAction getActionById(int id) {
        // Linear search returning the first match or null; actions is only set in onCreate, so
        // this must not be called before that.
        for (BottomSheetAction action : actions) {
            if (action.getId() == id) {
                return action;
            }
        }
        return null;
    }

    public List<BottomSheetAction> getActions() {
        return actions;
    }

    public Runnable getCallback() {
        return callback;
    }


    abstract protected String getScreenName();

    protected String getScreenClass() {
        return getClass().getSimpleName();
    }

    protected final void logScreenView() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_class", getScreenClass());
        bundle.putString("screen_name", getScreenName());

        if (profileId > 0) {
            bundle.putLong("profiles_id", profileId);
        }

        analytics.logEvent("screen_view", bundle);
    }

    protected boolean shouldLogScreen() {
        return true;
    }

    public void onActionSelected(BottomSheetAction action) {
        // Runs the callback at most once: it is cleared right after, so a later cancel or second
        // selection does not run it again.
        if (callback != null) {
            callback.run();
            callback = null;
        }
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void setActions(List<BottomSheetAction> actions) {

    }

    /**
     * index is a child position in the root layout built by onCreateView, so dividers take
     * positions too; with actions [row, divider, row] the second row is index 2. A missing view or
     * an out-of-range index is ignored, and a matching row's icon becomes a checkmark.
     */
    public void markActionChecked(int index) {
        final ViewGroup parentView = (ViewGroup) getView();
        if (parentView == null) {
            return;
        }
        if (index >= 0 && index < parentView.getChildCount()) {
            View view = parentView.getChildAt(index);
            ImageView imageViewIcon = view.findViewById(R.id.imageview_icon);
            if (imageViewIcon != null) {
                imageViewIcon.setImageResource(R.drawable.icons_checkmark);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(getContext());
        // Assigns a new empty list to actions and hands that same list to setActions, so an
        // override that fills it supplies the rows onCreateView builds; the base setActions leaves
        // it empty.
        this.setActions(this.actions = new ArrayList<>());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismissing the sheet without picking an action still runs the pending callback once, the
        // same as onActionSelected.
        if (callback != null) {
            callback.run();
            callback = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.bottomsheet_root, container, false);
        // Rows are added in list order; an entry of any other type is logged and produces no view.
        for (BottomSheetAction action : actions) {
            // type 1 is an action row, type 2 is a divider
            if (action.getType() == 1) {
                layout.addView(createActionView(layout, action));
            } else if (action.getType() == 2) {
                layout.addView(createDividerView(layout));
            } else {
                Timber.e("Unsupported BottomSheetAction type: %d", action.getType()); //NON-NLS
            }
        }

        return layout;
    }
}
