/*
 * Bottom sheet for choosing one track type (video bitrate, audio or captions) on a single
 * renderer, with the result applied to a DefaultTrackSelector. setActions reads that renderer's
 * track groups from the selector's mapped track info and keeps them in trackGroups. It builds one
 * entry per track with group, track and bitrate extras, plus Auto for bitrate or Disable for
 * captions. onStart checks the entry that matches the current selection, and onActionSelected
 * turns the choice into selector parameters: a single-track override, a disabled renderer or
 * cleared overrides. findOptionForFormat, onStart and onActionSelected all read the trackGroups
 * field that setActions fills.
 */
package eu.obvano.motveu.fragments;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Format;

import br.umtelecom.play.R;
import eu.obvano.motveu.model.RecordingStream;
import eu.obvano.motveu.model.TvStream;
import eu.obvano.motveu.model.VideoProfile;
import eu.obvano.motveu.model.VodStream;
import eu.obvano.motveu.player.BasePlayer;
import eu.obvano.motveu.utils.BottomSheetAction;
import eu.obvano.motveu.utils.PreferredBitrate;
import eu.obvano.motveu.utils.TrackUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Fragment to display the available bitrate, audio or caption selection options. This fragment
 * self encapsulates the required events to act upon the track selection, and utilizes
 * <code>ExoPlayer2</code> to handle allowed track selections.
 */
public class TrackSelectionFragment extends BaseBottomSheetFragment {
    public final static String TAG = TrackSelectionFragment.class.getSimpleName();

    /**
     * CATEGORY_MANUAL is shared by every track entry; the track chosen is told apart only by its
     * intent extras.
     */
    private static final int CATEGORY_CANCEL = -1;
    private static final int CATEGORY_MANUAL = 1;
    private static final int CATEGORY_AUTO = 2;
    private static final int CATEGORY_DISABLE = 3;

    /**
     * These match the type values PlayerOptionsFragment passes to newInstance.
     */
    private static final int TYPE_BITRATE = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_CC = 3;
    
    private DefaultTrackSelector trackSelector;
    private int selectionType;
    private int rendererIndex;
    private TrackGroupArray trackGroups;
    private BasePlayer<?> playbackSession;
    private SimpleExoPlayer player;

    public static TrackSelectionFragment newInstance(int type,
                                                     SimpleExoPlayer player,
                                                     DefaultTrackSelector trackSelector,
                                                     BasePlayer<?> playbackSession,
                                                     int rendererIndex) {
        TrackSelectionFragment fragment = new TrackSelectionFragment();
        fragment.selectionType = type;
        fragment.player = player;
        fragment.trackSelector =  trackSelector;
        fragment.playbackSession = playbackSession;
        fragment.rendererIndex = rendererIndex;
        return fragment;
    }

    @Override
    protected String getScreenName() {
        // An unknown selectionType yields an empty screen name.
        String name = "";
        switch (selectionType) {
            case TYPE_BITRATE:
                name += "Bitrate Selection";
                break;
            case TYPE_AUDIO:
                name += "Audio Selection";
                break;
            case TYPE_CC:
                name += "Closed Captions Selection";
                break;
        }
        return name;
    }

    @Override
    public void setActions(List<BottomSheetAction> actions) {
        // Auto is listed first for bitrate and Disable first for captions; audio gets neither
        // extra entry.
        if (selectionType == TYPE_BITRATE) { // bitrate selection
            actions.add(autoOption());
        }
        if (selectionType == TYPE_CC) { // subtitles/caption selection
            actions.add(disableOption());
        }

        // Kept in a field because the lookups in onStart and the override in onActionSelected need
        // the same TrackGroupArray.
        trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);

        List<BottomSheetAction> options = new ArrayList<>();
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);

            // For bitrate selection only offer formats within the maximum video size
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                Format format = trackGroup.getFormat(trackIndex);
                // Only for bitrate, tracks wider or taller than the selector's maximum video size
                // are left out. For example, a 1280x720 limit drops a 1920x1080 track.
                if (selectionType == TYPE_BITRATE
                        && (format.width > trackSelector.getParameters().maxVideoWidth
                        || format.height > trackSelector.getParameters().maxVideoHeight)) {
                    continue;
                }

                options.add(buildOption(format, groupIndex, trackIndex, format.bitrate));
            }
        }

        // Sort the items if we're presenting bitrate options
        if (selectionType == TYPE_BITRATE) {
            // Sorts in descending order of implicitOrder, which buildOption sets to
            // format.bitrate. For example, 1200000, 5000000 and 3000000 are listed as 5000000,
            // 3000000, 1200000.
            Collections.sort(options, (lhs, rhs) -> rhs.getImplicitOrder() - lhs.getImplicitOrder());
        }

        // Track entries follow any Auto or Disable entry, and then come the divider and cancel.
        actions.addAll(options);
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

    private BottomSheetAction autoOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_AUTO);
        builder.title(getString(R.string.label_auto));
        return builder.build();
    }

    private BottomSheetAction dividerOption() {
        return BottomSheetAction.Builder.newSecondary().build();
    }

    private BottomSheetAction disableOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_DISABLE);
        builder.title(getString(R.string.label_disable));
        return builder.build();
    }

    /**
     * The bitrate travels in the intent so onActionSelected can store it as the preferred bitrate
     * without looking the format up again.
     */
    private BottomSheetAction buildOption(Format format, int groupIndex,
                                          int trackIndex, int bitrate) {
        Intent intent = new Intent();
        intent.putExtra("group_index", groupIndex);
        intent.putExtra("track_index", trackIndex);
        intent.putExtra("bitrate", bitrate);

        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_MANUAL);
        builder.title(formatLabel(format));
        builder.implicitOrder(format.bitrate);
        builder.intent(intent);
        return builder.build();
    }

    /**
     * Returns the first entry whose extras match. Entries without an intent are skipped, and a
     * missing extra reads as 0.
     */
    private BottomSheetAction findOptionByIndices(int groupIndex, int trackIndex) {
        for (BottomSheetAction action : getActions()) {
            Intent intent = action.getIntent();
            if (intent == null) {
                continue;
            }

            final int actionGroupIndex = intent.getIntExtra("group_index", 0);
            final int actionTrackIndex = intent.getIntExtra("track_index", 0);
            if (actionGroupIndex == groupIndex && actionTrackIndex == trackIndex) {
                return action;
            }
        }
        return null;
    }

    /**
     * Matches by Format.id across this renderer's groups and then resolves the entry by indices.
     * Tracks with a null id never match, and a track filtered out in setActions gives null.
     */
    private BottomSheetAction findOptionForFormat(Format format) {
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                String id = trackGroup.getFormat(trackIndex).id;
                if (id != null && id.equals(format.id)) {
                    return findOptionByIndices(groupIndex, trackIndex);
                }
            }
        }
        return null;
    }

    /**
     * Bitrate entries use a matching profile label, or else kbit/s rounded half up: 2499600 bps
     * gives 2499.6, which prints as "2500 kbit/s". Audio and caption entries split the language
     * tag on "-", turn the first part into a display language name and append the rest in
     * parentheses, so "en-US" becomes "English (US)" when the default locale is English.
     */
    private String formatLabel(Format format) {
        switch (selectionType) {
            case TYPE_BITRATE: {
                VideoProfile profile = findVideoProfile(format);
                if (profile == null || TextUtils.isEmpty(profile.getLabel())) {
                    return String.format(Locale.US,"%d kbit/s",
                            Math.round(format.bitrate / 1000d));
                }
                return profile.getLabel();
            }

            case TYPE_CC:
            case TYPE_AUDIO:
                if (format.language == null || format.language.isEmpty()) {
                    return getString(R.string.label_unknown);
                }

                List<String> tokens = new ArrayList<>(Arrays.asList(format.language.split("-")));
                String language = new Locale(tokens.remove(0)).getDisplayLanguage();
                if (tokens.size() > 0) {
                    language += String.format(Locale.US, " (%s)", TextUtils.join(" ", tokens));
                }

                return language;
        }

        // Reached only for an unknown selectionType, which falls back to the raw format id.
        return format.id;
    }

    /**
     * Compares each profile's bitrate with format.bitrate / 1000 using integer division, so
     * 2499600 bps becomes 2499 and will not match a profile of 2500. Media items other than the
     * three stream types return null.
     */
    private VideoProfile findVideoProfile(Format format) {
        if (playbackSession.getMediaItem() instanceof TvStream) {
            TvStream stream = (TvStream) playbackSession.getMediaItem();
            for (VideoProfile profile : stream.getVideoProfiles()) {
                if (profile.getBitrate() == (format.bitrate / 1000)) {
                    return profile;
                }
            }

        } else if (playbackSession.getMediaItem() instanceof RecordingStream) {
            RecordingStream stream = (RecordingStream) playbackSession.getMediaItem();
            for (VideoProfile profile : stream.getVideoProfiles()) {
                if (profile.getBitrate() == (format.bitrate / 1000)) {
                    return profile;
                }
            }

        } else if (playbackSession.getMediaItem() instanceof VodStream) {
            VodStream stream = (VodStream) playbackSession.getMediaItem();
            for (VideoProfile profile : stream.getVideoProfiles()) {
                if (profile.getBitrate() == (format.bitrate / 1000)) {
                    return profile;
                }
            }
        }

        return null;
    }

    /**
     * A null option, for example a current track that has no entry, leaves nothing checked.
     */
    private void selectOption(BottomSheetAction option) {
        if (option == null) {
            return;
        }
        markActionChecked(getActions().indexOf(option));
    }

    @Override
    public void onStart() {
        super.onStart();

        if (selectionType == TYPE_AUDIO) {
            // For audio, the format the player is currently playing decides the checked entry.
            Format format = player.getAudioFormat();
            if (format != null) {
                selectOption(findOptionForFormat(format));
            }

        } else if (selectionType == TYPE_BITRATE) {
            // For bitrate, a missing override means Auto. Otherwise the entry for the first track
            // in the override is checked.
            DefaultTrackSelector.SelectionOverride selectionOverride
                    = trackSelector.getParameters().getSelectionOverride(rendererIndex, trackGroups);
            if (selectionOverride == null) { // auto is selected
                selectOption(getActionById(CATEGORY_AUTO));
            } else if (selectionOverride.length > 0) {
                int trackIndex = selectionOverride.tracks[0];
                selectOption(findOptionByIndices(selectionOverride.groupIndex, trackIndex));
            }
        }

        // For captions, having no selected text format means Disable is checked.
        if (selectionType == TYPE_CC) {
            Format format
                    = TrackUtils.getSelectedTextFormat(player, trackSelector);
            if (format != null) {
                selectOption(findOptionForFormat(format));
            } else {
                selectOption(getActionById(CATEGORY_DISABLE));
            }
        }
    }

    @Override
    public void onActionSelected(BottomSheetAction action) {
        // super runs before the selection is applied, and dismiss always runs last, including for
        // cancel.
        super.onActionSelected(action);
        if (action.getId() == CATEGORY_MANUAL) {
            Intent intent = action.getIntent();
            if (intent == null) {
                return;
            }

            int groupIndex = intent.getIntExtra("group_index", 0);
            int trackIndex = intent.getIntExtra("track_index", 0);
            int bitrate = intent.getIntExtra("bitrate", 0);

            // Overrides the renderer with exactly one track. A renderer turned off by Disable is
            // switched back on, since a disabled renderer plays nothing whatever its override.
            DefaultTrackSelector.SelectionOverride selectionOverride
                    = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
            DefaultTrackSelector.ParametersBuilder parameters
                    = trackSelector.buildUponParameters();
            if (trackSelector.getParameters().getRendererDisabled(rendererIndex)) {
                parameters.setRendererDisabled(rendererIndex, false);
            }
            parameters.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
            trackSelector.setParameters(parameters);

            if (selectionType == TYPE_BITRATE) {
                // Stores the chosen bitrate in bits per second, as Format.bitrate gives it.
                PreferredBitrate.setValue(bitrate);
            }

        } else if (action.getId() == CATEGORY_DISABLE) {
            // Disable clears any override and switches the renderer off; choosing a manual track
            // later turns it back on.
            DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
            parameters.clearSelectionOverrides(rendererIndex);
            parameters.setRendererDisabled(rendererIndex, true);
            trackSelector.setParameters(parameters);

        } else if (action.getId() == CATEGORY_AUTO) {
            // Auto clears this renderer's override so the selector chooses again, and for bitrate
            // it also resets the stored preference. The renderer's disabled flag is left as it
            // was.
            DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
            parameters.clearSelectionOverrides(rendererIndex);
            trackSelector.setParameters(parameters);
            if (selectionType == TYPE_BITRATE) {
                PreferredBitrate.reset();
            }
        }

        dismiss();
    }
}
