package eu.obvano.motveu.fragments;

import android.os.Bundle;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.a1.c_2;
import com.google.android.exoplayer2.a1.e_2;
import com.google.android.exoplayer2.r0;
import com.google.android.exoplayer2.source.i0;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import br.umtelecom.play.R;
import eu.obvano.motveu.player.BasePlayer;
import eu.obvano.motveu.utils.BottomSheetAction;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlayerOptionsFragment extends BaseBottomSheetFragment {
    public final static String TAG = PlayerOptionsFragment.class.getSimpleName();

    private static final int CATEGORY_CANCEL = -1;
    private static final int CATEGORY_BITRATE = 1;
    private static final int CATEGORY_AUDIO = 2;
    private static final int CATEGORY_CAPTIONS = 3;
    private static final int CATEGORY_MUTE = 4;
    private static final int CATEGORY_UNMUTE = 5;
    private static final int CATEGORY_RESIZE = 6;

    private static final int TYPE_BITRATE = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_CC = 3;

    private int videoTrackIndex = C.INDEX_UNSET;
    private int audioTrackIndex = C.INDEX_UNSET;
    private int textTrackIndex = C.INDEX_UNSET;

    private r0 player;
    private c_2 trackSelector;
    private BasePlayer<?> playbackSession;
    private WeakReference<AspectRatioFrameLayout> layoutRef;

    public static PlayerOptionsFragment newInstance(r0 player,
                                                    c_2 trackSelector,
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
        for (int rendererIdx = 0; rendererIdx < player.f(); rendererIdx++) {
            if (C.TRACK_TYPE_AUDIO == player.w(rendererIdx)) {
                audioTrackIndex = rendererIdx;
            } else if (C.TRACK_TYPE_VIDEO == player.w(rendererIdx)) {
                videoTrackIndex = rendererIdx;
            } else if (C.TRACK_TYPE_TEXT == player.w(rendererIdx)) {
                textTrackIndex = rendererIdx;
            }
        }

        boolean enableBitrateOption = false;
        boolean enableAudioOption = false;
        boolean enableCaptionOption = false;
        e_2.a_2 mappedTrackInfo = trackSelector.g();
        if (mappedTrackInfo != null) {
            if (videoTrackIndex >= 0 && videoTrackIndex
                    < mappedTrackInfo.c()) {
                i0 trackGroups
                        = mappedTrackInfo.e(videoTrackIndex);
                if (trackGroups.a > 1 || trackGroups.a > 0
                        && trackGroups.a(0).a
                        > 1) {
                    enableBitrateOption = true;
                }
            }

            if (audioTrackIndex >= 0 && audioTrackIndex
                    < mappedTrackInfo.c()) {
                i0 trackGroups
                        = mappedTrackInfo.e(audioTrackIndex);
                if (trackGroups.a > 1 || trackGroups.a > 0
                        && trackGroups.a(0).a
                        > 1) {
                    enableAudioOption = true;
                }
            }

            if (textTrackIndex >= 0 && textTrackIndex
                    < mappedTrackInfo.c()) {
                i0 trackGroups
                        = mappedTrackInfo.e(textTrackIndex);
                if (trackGroups.a > 1 || trackGroups.a > 0
                        && trackGroups.a(0).a
                        > 0) {
                    enableCaptionOption = true;
                }
            }
        }

        boolean mute = player.getVolume() == 0;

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
        actions.add(emptyOption());
        actions.add(cancelOption());
    }

    private BottomSheetAction captionsOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_CAPTIONS);
        builder.title(N(R.string.label_cc));
        builder.iconResId(R.drawable.icons_captions);
        return builder.build();
    }

    private BottomSheetAction audioOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_AUDIO);
        builder.title(N(R.string.label_audio));
        builder.iconResId(R.drawable.icons_headphones);
        return builder.build();
    }

    private BottomSheetAction bitrateOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_BITRATE);
        builder.title(N(R.string.label_bitrate));
        builder.iconResId(R.drawable.icons_highquality);
        return builder.build();
    }

    private BottomSheetAction cancelOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_CANCEL);
        builder.title(N(R.string.label_cancel));
        builder.iconResId(R.drawable.icons_cancel);
        return builder.build();
    }

    private BottomSheetAction emptyOption() {
        return BottomSheetAction.Builder.newSecondary().build();
    }

    private BottomSheetAction unmuteOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_UNMUTE);
        builder.title(N(R.string.label_unmute));
        builder.iconResId(R.drawable.icons_audio);
        return builder.build();
    }

    private BottomSheetAction muteOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_MUTE);
        builder.title(N(R.string.label_mute));
        builder.iconResId(R.drawable.icons_noaudio);
        return builder.build();
    }

    private BottomSheetAction resizeOption() {
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(CATEGORY_RESIZE);
        builder.title(N(R.string.label_resize_mode));
        builder.iconResId(R.drawable.icons_screenres);
        return builder.build();
    }

    private void showTrackSelection(int selectionType) {
        int rendererIdx;

        if (selectionType == TYPE_BITRATE) {
            rendererIdx = videoTrackIndex;
        } else if (selectionType == TYPE_AUDIO) {
            rendererIdx = audioTrackIndex;
        } else if (selectionType == TYPE_CC) {
            rendererIdx = textTrackIndex;
        } else {
            throw new IllegalArgumentException("Invalid TrackSelectionFragment type: " + selectionType);
        }

        TrackSelectionFragment fragment = TrackSelectionFragment.newInstance(selectionType,
                player, trackSelector, playbackSession, rendererIdx);
        fragment.r1(new Bundle(r()));
        fragment.setCallback(getCallback());
        setCallback(null); // do not propagate outside PlayerOptionsFragment
        fragment.O1(F(), TrackSelectionFragment.TAG);
    }

    private void showResizeSelection() {
        AspectRatioFrameLayout layout = layoutRef.get();
        if (layout != null) {
            ResizeModeFragment fragment = ResizeModeFragment.newInstance(layout);
            fragment.r1(new Bundle(r()));
            fragment.setCallback(getCallback());
            setCallback(null); // do not propagate outside PlayerOptionsFragment
            fragment.O1(F(), ResizeModeFragment.TAG);
        }
    }

    @Override
    public void onActionSelected(BottomSheetAction action) {
        F1();

        if (action.getId() == CATEGORY_BITRATE) {
            showTrackSelection(TYPE_BITRATE);
        } else if (action.getId() == CATEGORY_AUDIO) {
            showTrackSelection(TYPE_AUDIO);
        } else if (action.getId() == CATEGORY_CAPTIONS) {
            showTrackSelection(TYPE_CC);
        } else if (action.getId() == CATEGORY_MUTE) {
            super.onActionSelected(action);
            player.n0(0.0f);
        } else if (action.getId() == CATEGORY_UNMUTE) {
            super.onActionSelected(action);
            player.n0(1.0f);
        } else if (action.getId() == CATEGORY_RESIZE) {
            showResizeSelection();
        } else {
            super.onActionSelected(action);
        }
    }
}
