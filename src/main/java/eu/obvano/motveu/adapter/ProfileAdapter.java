/*
 * Shows profiles as a name plus an avatar that Glide loads from the profile's image URL.
 * setProfiles replaces the list and redraws every row. Clicks go to one shared PositionCallback
 * with the row position, which callers use as an index into the same list.
 */
package eu.obvano.motveu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import com.bumptech.glide.Glide;

import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.utils.ClickableViewHolder;
import eu.obvano.motveu.utils.PositionCallback;

import java.util.List;

/**
 * The profiles of an account as avatars with their names.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileHolder> {

    /**
     * Kept by reference, as passed in, and must not be null because getItemCount reads its size.
     */
    private List<Profile> profiles;
    private PositionCallback listener;

    public ProfileAdapter(List<Profile> profiles) {
        this.profiles = profiles;
    }

    public void setListener(PositionCallback listener) {
        this.listener = listener;
    }

    public void setProfiles(List<Profile> profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProfileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProfileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileHolder holder, int position) {
        Profile profile = profiles.get(position);
        holder.name.setText(profile.getName());
        // Glide binds the load to the avatar view, so a recycled row's earlier image request is
        // replaced by this one.
        Glide.with(holder.avatar).load(profile.getImageUrl()).into(holder.avatar);
        holder.setClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    static class ProfileHolder extends ClickableViewHolder {
        final ImageView avatar;
        final TextView name;

        ProfileHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.image_view_avatar);
            name = itemView.findViewById(R.id.text_view_name);
        }
    }
}
