/*
 * Base fragment that sends Firebase Analytics "screen_view" and "select_content" events, tagging
 * each with the current profile's id when one is known. onCreate fetches the analytics instance
 * and onViewCreated reads the profile id from the arguments. So both must run before any log call.
 * onResume logs a screen view each time the fragment resumes, unless a subclass turns this off
 * through isScreenLoggable. The three logContentSelection overloads each fill missing fields with
 * null and funnel into logSelectContent.
 */
package eu.obvano.motveu.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import eu.obvano.motveu.model.Profile;

public abstract class BaseAnalyticsFragment extends Fragment {

    private FirebaseAnalytics analytics;
    /**
     * Stays 0 when no profile was passed. A value of 0 or below keeps "profiles_id" out of every
     * event.
     */
    private long profileId;

    BaseAnalyticsFragment() {}

    protected String getScreenClass() {
        return getClass().getSimpleName();
    }

    /**
     * A selection with no row type and no search term: both reach logSelectContent as null, so
     * neither key is written.
     */
    protected final void logContentSelection(String contentType, long itemId, String selectionType) {
        logContentSelectionWithType(contentType, itemId, selectionType, null);
    }

    protected final void logContentSelectionWithSearch(String contentType, long itemId, String selectionType, String rowType, String searchTerm) {
        // The numeric id is sent as a string, for example 42 becomes "42".
        logSelectContent(contentType, String.valueOf(itemId), selectionType, rowType, searchTerm);
    }

    protected final void logContentSelectionWithType(String contentType, long itemId, String selectionType, String rowType) {
        logContentSelectionWithSearch(contentType, itemId, selectionType, rowType, null);
    }

    protected final void logScreenView() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_class", getScreenClass());
        bundle.putString("screen_name", getScreenName());

        // Only positive ids are attached, so a missing profile adds no "profiles_id" key.
        if (profileId > 0) {
            bundle.putLong("profiles_id", profileId);
        }

        analytics.logEvent("screen_view", bundle); //NON-NLS
    }

    protected final void logSelectContent(String contentType, String itemId, String selectionType, String rowType, String searchTerm) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType); //NON-NLS
        bundle.putString("item_id", itemId); //NON-NLS
        bundle.putString("selection_type", selectionType); //NON-NLS

        // Null optional fields are left out of the bundle rather than stored as null values.
        if (rowType != null) {
            bundle.putString("row_type", rowType); //NON-NLS
        }

        if (searchTerm != null) {
            bundle.putString("search_term", searchTerm); //NON-NLS
        }

        if (profileId > 0) {
            bundle.putLong("profiles_id", profileId); //NON-NLS
        }

        analytics.logEvent("select_content", bundle); //NON-NLS
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Expects a serialized Profile under "current_profile". If that key is absent, the id
            // falls back to 0. With no arguments at all, the earlier value is kept.
            Profile currentProfile = (Profile) args.getSerializable("current_profile");
            profileId = currentProfile != null ? currentProfile.getId() : 0;
        }
    }

    abstract protected String getScreenName();

    protected boolean isScreenLoggable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hook for subclasses: returning false skips the screen view on every resume.
        if (isScreenLoggable()) {
            logScreenView();
        }
    }
}
