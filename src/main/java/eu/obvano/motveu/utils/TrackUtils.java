package eu.obvano.motveu.utils;

public class TrackUtils {
    public static int getRendererIndexForTrackType(com.google.android.exoplayer2.r0 tracks, int trackType) {
        for (int i = 0; i < tracks.f(); i++) {
            if (tracks.w(i) == trackType) {
                return i;
            }
        }

        return -1;
    }

    public static com.google.android.exoplayer2.z getSelectedTextFormat(com.google.android.exoplayer2.r0 tracks,
            com.google.android.exoplayer2.a1.c_2 trackSelector) {
        com.google.android.exoplayer2.a1.e_2.a_2 mappedTrackInfo = trackSelector.g();
        if (mappedTrackInfo == null) {
            return null;
        }

        // 3 is the text track type
        int textRendererIndex = getRendererIndexForTrackType(tracks, 3);
        if (textRendererIndex < 0) {
            return null;
        }

        com.google.android.exoplayer2.source.i0 textTrackGroups = mappedTrackInfo.e(textRendererIndex);
        com.google.android.exoplayer2.a1.h_2 rendererTracks = tracks.u();
        for (int j=0; j<rendererTracks.a; j++) {
            com.google.android.exoplayer2.a1.g_2 group = rendererTracks.a(j);
            if (group != null) {
                for (int groupIndex = 0; groupIndex<textTrackGroups.a; groupIndex++) {
                    if (textTrackGroups.a(groupIndex) == group.a()) {
                        return group.l();
                    }
                }
            }
        }

        return null;
    }

    /** Attempts to select the track closest to the desired bitrate.
     * Only allows bitrates equal or lower than desired. */
    public static boolean selectTrackClosestTo(com.google.android.exoplayer2.a1.c_2 trackSelector, int rendererIndex,
            int desiredBitrate) {
        com.google.android.exoplayer2.a1.e_2.a_2 mappedTrackInfo = trackSelector.g();
        if (mappedTrackInfo == null) {
            return false;
        }

        com.google.android.exoplayer2.source.i0 trackGroups = mappedTrackInfo.e(rendererIndex);

        int minimalDifference = Integer.MAX_VALUE;
        int trackGroupIndex = -1;
        int trackIndex = -1;
        for (int groupIndex = 0; groupIndex < trackGroups.a; groupIndex++) {
            com.google.android.exoplayer2.source.h0 track = trackGroups.a(groupIndex);
            for (int bitrateIndex = 0; bitrateIndex < track.a; bitrateIndex++) {
                com.google.android.exoplayer2.z format = track.a(bitrateIndex);

                // Video formats (type 2) are always considered, others only within the selector's limit
                if (com.google.android.exoplayer2.util.r.h(format.i) == 2 ||
                        format.o <= trackSelector.w().h) {
                    int bitrateDifference = Math.abs(format.e - desiredBitrate);
                    if (bitrateDifference < minimalDifference &&
                            format.e <= desiredBitrate) {
                        trackGroupIndex = groupIndex;
                        trackIndex = bitrateIndex;
                        minimalDifference = bitrateDifference;
                    }
                }
            }
        }

        if (trackGroupIndex != -1) {
            // Set selection override
            com.google.android.exoplayer2.a1.c_2.f_2 override =
                    new com.google.android.exoplayer2.a1.c_2.f_2(trackGroupIndex, trackIndex);
            com.google.android.exoplayer2.a1.c_2.e_2 selectionOverride = trackSelector.m();
            selectionOverride.p(rendererIndex, trackGroups, override);
            trackSelector.M(selectionOverride);

            return true;
        }

        return false;
    }
}
