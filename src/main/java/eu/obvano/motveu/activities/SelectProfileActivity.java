/*
 * Shows the account's profiles from the login response in a horizontal list that snaps one page at
 * a time. A tap opens either the PIN screen or the main screen, passing along the login response
 * and the chosen profile. The list is built only after the first global layout, because its
 * spacing decoration needs the measured RecyclerView width.
 */
package eu.obvano.motveu.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.adapter.ProfileAdapter;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.LoginResponse;

public class SelectProfileActivity extends BaseActivity {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    private LoginResponse loginResponse;

    /**
     * Called from the one-shot layout listener, after the RecyclerView has a width for
     * ItemSpacingDecoration to read.
     */
    private void setupProfileList() {
        ProfileAdapter profileAdapter = new ProfileAdapter(loginResponse.getProfiles());
        profileAdapter.setListener(position -> onProfileSelected(position));
        recyclerView.setAdapter(profileAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
    }

    private void onProfileSelected(int position) {
        Profile profile = loginResponse.getProfiles().get(position);
        Intent nextIntent;

        // Only a profile that both has a PIN and requires it goes through the PIN screen.
        // NO_HISTORY keeps that screen off the back stack.
        if (profile.getPin() != null && profile.isPinRequired()) {
            nextIntent = new Intent(this, PinActivity.class);
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            nextIntent = new Intent(this, MainActivity.class);
            // Starting the main screen in a new, cleared task means Back from it does not return
            // to profile selection.
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        nextIntent.putExtra("login_response", loginResponse);
        nextIntent.putExtra("current_profile", profile);
        startActivity(nextIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_avatar);
        ButterKnife.bind(this);
        // Stored here before the layout listener fires, because setupProfileList and
        // onProfileSelected both read it.
        loginResponse = (LoginResponse) getIntent().getSerializableExtra("login_response");
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Removes itself first, so the list is set up once even though global layout runs many times.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            setupProfileList();
        }
    };

    @Override
    protected String getScreenName() {
        return "Profile Selection";
    }

    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Resolved when the decoration is constructed, through the enclosing activity's resources.
         */
        private final int edgeMargin = getResources().getDimensionPixelSize(R.dimen.avatar_item_edge);
        private final int interItemSpacing = getResources().getDimensionPixelSize(R.dimen.avatar_interitem_spacing);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Each side gets half the spacing, so two neighbours add up to the full gap.
            outRect.left = outRect.right = interItemSpacing / 2;

            int position = parent.getChildAdapterPosition(view);

            if (position == 0) {
                // Example: width 1080, edge 200, spacing 40 gives itemWidth 840, so the first
                // item's left offset is 20 + 420 = 440.
                int itemWidth = parent.getWidth() - edgeMargin - interItemSpacing;
                outRect.left += Math.round(itemWidth * 0.5f);
            } else if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
                int itemWidth = parent.getWidth() - edgeMargin - interItemSpacing;
                outRect.right += Math.round(itemWidth * 0.5f);
            }
        }
    }
}
