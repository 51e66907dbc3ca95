/*
 * Shows the account's profiles in a horizontal, snapping carousel and opens the next screen for
 * the one chosen. onCreate reads the login response from the launching intent, hands it to the
 * view model and builds the list. onStart subscribes to the view model's profile results, which
 * fill the adapter on success or show an error toast. Picking a profile leads to the PIN screen
 * when the profile has a PIN and requires it, otherwise to the main screen. Both screens receive
 * the login response and the chosen profile.
 */
package eu.obvano.motveu.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.adapter.ProfileAdapter;
import eu.obvano.motveu.viewmodel.ProfilesViewModel;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.MiddlewareErrorMapper;
import eu.obvano.motveu.utils.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class ChangeProfileActivity extends BaseActivity {

    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    private ProfileAdapter profileAdapter;
    private ProfilesViewModel viewModel;

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void setupRecyclerView() {
        profileAdapter = new ProfileAdapter(new ArrayList<>());
        // Item clicks report only an adapter position, which onProfileSelected resolves back to a
        // profile through the view model.
        profileAdapter.setListener(this::onProfileSelected);
        recyclerView.setAdapter(profileAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new AvatarSpacingDecoration());
        // The snap helper settles scrolling on one avatar at a time.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerView);
    }

    private void onProfileSelected(int position) {
        Profile profile = viewModel.getProfile(position);
        // A position with no matching profile in the view model is ignored, so nothing is
        // launched.
        if (profile == null) {
            return;
        }
        viewModel.refreshProfiles();
        Intent intent;
        if (profile.getPin() != null && profile.isPinRequired()) {
            intent = new Intent(this, PinActivity.class);
            // NO_HISTORY drops the PIN screen from the back stack once the user leaves it, so
            // pressing back later does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.putExtra("login_response", viewModel.getLoginResponse());
        intent.putExtra("current_profile", profile);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_avatar);
        ButterKnife.bind(this);
        LoginResponse response = (LoginResponse) getIntent().getSerializableExtra("login_response");
        // The provider returns the same view model across configuration changes, and the login
        // response is set on it again on each create.
        viewModel = new ViewModelProvider(this).get(ProfilesViewModel.class);
        viewModel.setLoginResponse(response);
        setupRecyclerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing earlier observers first means repeated onStart calls leave one observer, so
        // each result is handled once.
        viewModel.getProfiles().removeObservers(this);
        viewModel.getProfiles().observe(this, profilesResponse -> {
            if (profilesResponse == null) {
                return;
            }
            // Status 1 with data counts as success. Otherwise an explicit error takes precedence
            // over the message mapped from the status code.
            if (profilesResponse.status == 1 && profilesResponse.data != null) {
                profileAdapter.setProfiles((List) profilesResponse.data);
            } else if (profilesResponse.error != null) {
                showToast(getString(ErrorMessages.getErrorMessageResId(profilesResponse.error)));
            } else {
                showToast(getString(MiddlewareErrorMapper.toMessageResource(
                        profilesResponse.status)));
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "Profile Selection";
    }

    private class AvatarSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int edgeSpacing;
        private final int itemSpacing;
        AvatarSpacingDecoration() {
            super();
            edgeSpacing = getResources().getDimensionPixelSize(R.dimen.avatar_item_edge);
            itemSpacing = getResources().getDimensionPixelSize(R.dimen.avatar_interitem_spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Each item gets half the gap on both sides, so two neighbours together are separated
            // by the full itemSpacing.
            outRect.left = itemSpacing / 2;
            outRect.right = outRect.left;

            int adapterPosition = parent.getChildAdapterPosition(view);
            if (adapterPosition == 0) {
                // For example, width 1080, edgeSpacing 200 and itemSpacing 40 give round(840 ×
                // 0.5) = 420, so the first item's left offset becomes 20 + 420 = 440.
                int edge = Math.round((parent.getWidth() - edgeSpacing - itemSpacing) * 0.5f);
                outRect.left += edge;
            }
            // When the list has a single item, that item gets both the first and last padding.
            if (parent.getAdapter() != null
                    && adapterPosition == parent.getAdapter().getItemCount() - 1) {
                int edge = Math.round((parent.getWidth() - edgeSpacing - itemSpacing) * 0.5f);
                outRect.right += edge;
            }
        }
    }
}
