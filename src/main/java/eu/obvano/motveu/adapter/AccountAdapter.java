/*
 * Builds a fixed list of title string ids once, in the constructor, and shows one row per id. The
 * first row, change profile, also shows the profile's name as a subtitle when a profile was given.
 * Every row sends its click to one shared PositionCallback, so callers map positions to actions
 * and must allow for the optional rows shifting the later positions.
 */
package eu.obvano.motveu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.utils.ClickableViewHolder;
import eu.obvano.motveu.utils.PositionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the account menu: change profile, change language (if allowed), custom purchase
 * (if the portal has one) and, last, leaving the profile.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> {

    private final Profile profile;
    /**
     * Holds string resource ids, not text; their order here fixes each row's position.
     */
    private final List<Integer> titles = new ArrayList<>();
    private PositionCallback listener;

    public AccountAdapter(Profile profile, boolean languageChangeAllowed, boolean hasMissingCredentials, boolean customPurchaseEnabled) {
        this.profile = profile;
        titles.add(R.string.label_change_profile);
        if (languageChangeAllowed) {
            titles.add(R.string.label_change_language);
        }
        if (customPurchaseEnabled) {
            titles.add(R.string.label_custom_purchase);
        }
        // The last row is always added, as log out when credentials are missing and otherwise as
        // switch profile. Example: with language change allowed and no custom purchase there are
        // three rows, and this one is at position 2.
        titles.add(hasMissingCredentials ? R.string.label_log_out : R.string.label_switch_profile);
    }

    public void setListener(PositionCallback listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AccountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AccountHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AccountHolder holder, int position) {
        holder.title.setText(titles.get(position));
        if (position == 0 && profile != null) {
            holder.subtitle.setText(profile.getName());
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        // Set on every bind, so a listener given after rows are shown reaches them only when they
        // are bound again.
        holder.setClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class AccountHolder extends ClickableViewHolder {
        final TextView title;
        final TextView subtitle;

        AccountHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_view_title);
            subtitle = itemView.findViewById(R.id.text_view_subtitle);
        }
    }
}
