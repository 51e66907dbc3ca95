/*
 * Builds a bottom-sheet menu of player options for an ExoPlayer session and acts on the entry the
 * user picks. setActions first scans the player's renderers to record which index handles video,
 * audio and text. It then asks the track selector's mapped track info whether each of those
 * renderers has anything to choose from, and adds bitrate, audio and caption entries only in that
 * case, followed by mute or unmute, resize, a divider and cancel. onActionSelected dismisses this
 * sheet and either changes the volume directly or opens TrackSelectionFragment or
 * ResizeModeFragment, handing over the recorded renderer index and this sheet's callback. The
 * player, selector, session and layout fields are set only by newInstance.
 */
package eu.obvano.motveu.fragments;

import android.os.Bundle;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import br.umtelecom.play.R;
import eu.obvano.motveu.player.BasePlayer;
import eu.obvano.motveu.utils.BottomSheetAction;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlayerOptionsFragment extends BaseBottomSheetFragment {
    public final static String TAG = PlayerOptionsFragment.class.getSimpleName();

    /**
     * Category ids become the ids of the menu entries, and onActionSelected compares against them
     * to decide what to do. CATEGORY_CANCEL is -1, so it matches no branch there and falls through
     * to the default super call.
     */
    private static final int CATEGORY_CANCEL = -1;
    private static final int CATEGORY_BITRATE = 1;
    private static final int CATEGORY_AUDIO = 2;
    private static final int CATEGORY_CAPTIONS = 3;
    private static final int CATEGORY_MUTE = 4;
    private static final int CATEGORY_UNMUTE = 5;
    private static final int CATEGORY_RESIZE = 6;

    /**
     * Selection types handed to TrackSelectionFragment, which declares the same three values;
     * showTrackSelection maps each one to a renderer index.
     */
    private static final int TYPE_BITRATE = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_CC = 3;

    /**
     * The indexes start at C.INDEX_UNSET, which is negative, so a track type the player has no
     * renderer for fails the >= 0 checks in setActions. setActions fills them in and
     * showTrackSelection reads them, so setActions has to run before a track entry can be chosen.
     */
    private int videoRendererIndex = C.INDEX_UNSET;
    private int audioRendererIndex = C.INDEX_UNSET;
    private int textRendererIndex = C.INDEX_UNSET;

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private BasePlayer<?> playbackSession;
    /**
     * The layout is held weakly so this sheet does not keep the player view alive; every use
     * checks get() for null.
     */
    private WeakReference<AspectRatioFrameLayout> layoutRef;

    /**
     * Puts the collaborators directly on the new instance; nothing is written into the argument
     * Bundle.
     */
    public static PlayerOptionsFragment newInstance(SimpleExoPlayer player,
                                                    DefaultTrackSelector trackSelector,
                                                    BasePlayer<?> playbackSession,
                                                    AspectRatioFrameLayout layout) {
        PlayerOptionsFragment fragment = new PlayerOptionsFragment();
        fragment.player = player;
        fragment.trackSelector = trackSelector;
        fragment.playbackSession = playbackSession;
        fragment.layoutRef = new WeakReference<>(layout);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Player Options";
    }

    @Override
    public void setActions(final List<BottomSheetAction> actions) {
        // Each matching renderer overwrites the field, so if two renderers share a type, the
        // higher index wins.
        for (int rendererIdx = 0; rendererIdx < player.getRendererCount(); rendererIdx++) {
            if (C.TRACK_TYPE_AUDIO == player.getRendererType(rendererIdx)) {
                audioRendererIndex = rendererIdx;
            } else if (C.TRACK_TYPE_VIDEO == player.getRendererType(rendererIdx)) {
                videoRendererIndex = rendererIdx;
            } else if (C.TRACK_TYPE_TEXT == player.getRendererType(rendererIdx)) {
                textRendererIndex = rendererIdx;
            }
        }

        boolean enableBitrateOption = false;
        boolean enableAudioOption = false;
        boolean enableCaptionOption = false;
        // This is null until the selector has mapped tracks; in that case no bitrate, audio or
        // caption entry is added.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            // The index came from the player, so it is range-checked against the mapped info
            // before getTrackGroups is called.
            if (videoRendererIndex >= 0 && videoRendererIndex
                    < mappedTrackInfo.getRendererCount()) {
                TrackGroupArray trackGroups
                        = mappedTrackInfo.getTrackGroups(videoRendererIndex);
                // && binds tighter than ||, so this reads as length > 1 || (length > 0 && group 0
                // has more than one track). For example, one group of four video tracks enables
                // the entry, while one group with a single track does not.
                if (trackGroups.length > 1 || trackGroups.length > 0
                        && trackGroups.get(0).length
                        > 1) {
                    enableBitrateOption = true;
                }
            }

            if (audioRendererIndex >= 0 && audioRendererIndex
                    < mappedTrackInfo.getRendererCount()) {
                TrackGroupArray trackGroups
                        = mappedTrackInfo.getTrackGroups(audioRendererIndex);
                if (trackGroups.length > 1 || trackGroups.length > 0
                        && trackGroups.get(0).length
                        > 1) {
                    enableAudioOption = true;
                }
            }

            if (textRendererIndex >= 0 && textRendererIndex
                    < mappedTrackInfo.getRendererCount()) {
                TrackGroupArray trackGroups
                        = mappedTrackInfo.getTrackGroups(textRendererIndex);
                // Captions need only one track (> 0 rather than > 1), because the follow-up sheet
                // also offers Disable, so even a single track gives the user a choice.
                if (trackGroups.length > 1 || trackGroups.length > 0
                        && trackGroups.get(0).length
                        > 0) {
                    enableCaptionOption = true;
                }
            }
        }

        // Only an exact 0 counts as muted. The mute branch below sets 0.0f, so the next time the
        // sheet opens it offers unmute.
        boolean mute = player.getVolume() == 0;

        // The order of these adds is the order shown: track entries, the mute toggle, resize, the
        // divider and cancel.
        if (enableBitrateOption) {
            actions.add(bitrateOption());
        }
        if (enableAudioOption) {
            actions.add(audioOption());
        }
        if (enableCaptionOption) {
            actions.add(captionsOption());
        }
        if (mute) {
            actions.add(unmuteOption());
        } else {
            actions.add(muteOption());
        }

        actions.add(resizeOption());
        actions.add(dividerOption());
        actions.add(cancelOption());
    }

    private BottomSheetAction captionsOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_CAPTIONS);
        builder.title(getString(R.string.label_cc));
        builder.iconResId(R.drawable.icons_captions);
        return builder.build();
    }

    private BottomSheetAction audioOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_AUDIO);
        builder.title(getString(R.string.label_audio));
        builder.iconResId(R.drawable.icons_headphones);
        return builder.build();
    }

    private BottomSheetAction bitrateOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_BITRATE);
        builder.title(getString(R.string.label_bitrate));
        builder.iconResId(R.drawable.icons_highquality);
        return builder.build();
    }

    private BottomSheetAction cancelOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_CANCEL);
        builder.title(getString(R.string.label_cancel));
        builder.iconResId(R.drawable.icons_cancel);
        return builder.build();
    }

    /**
     * A secondary action with no id, title or icon, placed between the options and cancel.
     */
    private BottomSheetAction dividerOption() {
        return BottomSheetAction.Builder.newSecondary().build();
    }

    private BottomSheetAction unmuteOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_UNMUTE);
        builder.title(getString(R.string.label_unmute));
        builder.iconResId(R.drawable.icons_audio);
        return builder.build();
    }

    private BottomSheetAction muteOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_MUTE);
        builder.title(getString(R.string.label_mute));
        builder.iconResId(R.drawable.icons_noaudio);
        return builder.build();
    }

    private BottomSheetAction resizeOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_RESIZE);
        builder.title(getString(R.string.label_resize_mode));
        builder.iconResId(R.drawable.icons_screenres);
        return builder.build();
    }

    /**
     * Any other selectionType throws IllegalArgumentException; onActionSelected passes only the
     * three TYPE_ values.
     */
    private void showTrackSelection(int selectionType) {
        int rendererIdx;

        if (selectionType == TYPE_BITRATE) {
            rendererIdx = videoRendererIndex;
        } else if (selectionType == TYPE_AUDIO) {
            rendererIdx = audioRendererIndex;
        } else if (selectionType == TYPE_CC) {
            rendererIdx = textRendererIndex;
        } else {
            throw new IllegalArgumentException("Invalid TrackSelectionFragment type: " + selectionType);
        }

        TrackSelectionFragment fragment = TrackSelectionFragment.newInstance(selectionType,
                player, trackSelector, playbackSession, rendererIdx);
        // The child sheet gets its own copy of this sheet's arguments instead of sharing the same
        // Bundle.
        fragment.setArguments(new Bundle(getArguments()));
        // The callback moves to the child and is cleared here, so the final result reaches the
        // listener only through the child sheet.
        fragment.setCallback(getCallback());
        setCallback(null); // do not propagate outside PlayerOptionsFragment
        fragment.show(getParentFragmentManager(), TrackSelectionFragment.TAG);
    }

    /**
     * If the layout has been collected, nothing opens; the sheet has already been dismissed by
     * onActionSelected.
     */
    private void showResizeSelection() {
        AspectRatioFrameLayout layout = layoutRef.get();
        if (layout != null) {
            ResizeModeFragment fragment = ResizeModeFragment.newInstance(layout);
            fragment.setArguments(new Bundle(getArguments()));
            fragment.setCallback(getCallback());
            setCallback(null); // do not propagate outside PlayerOptionsFragment
            fragment.show(getParentFragmentManager(), ResizeModeFragment.TAG);
        }
    }

    /**
     * Dismisses before acting. The track and resize entries skip super, so the listener hears from
     * the follow-up sheet instead. Mute and unmute call super before changing the volume, and
     * cancel or any unknown id goes only to super.
     */
    @Override
    public void onActionSelected(BottomSheetAction action) {
        dismiss();

        if (action.getId() == CATEGORY_BITRATE) {
            showTrackSelection(TYPE_BITRATE);
        } else if (action.getId() == CATEGORY_AUDIO) {
            showTrackSelection(TYPE_AUDIO);
        } else if (action.getId() == CATEGORY_CAPTIONS) {
            showTrackSelection(TYPE_CC);
        } else if (action.getId() == CATEGORY_MUTE) {
            super.onActionSelected(action);
            player.setVolume(0.0f);
        } else if (action.getId() == CATEGORY_UNMUTE) {
            super.onActionSelected(action);
            // 1.0f sets full volume rather than any level the player had before muting.
            player.setVolume(1.0f);
        } else if (action.getId() == CATEGORY_RESIZE) {
            showResizeSelection();
        } else {
            super.onActionSelected(action);
        }
    }
}
