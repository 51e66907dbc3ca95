/*
 * Static helpers around an ExoPlayer player and its DefaultTrackSelector: finding the renderer
 * that handles a track type, reading which text track is currently selected, and forcing the track
 * whose bitrate is nearest a target without exceeding it. The text lookup builds on the renderer
 * search. Both selector-based methods return null or false until the selector has mapped track
 * info.
 */
package eu.obvano.motveu.utils;

public class TrackUtils {
    /**
     * Returns the first renderer whose type matches, or -1 when none does, so callers must check
     * for -1 before indexing.
     */
    public static int getRendererIndexForTrackType(com.google.android.exoplayer2.SimpleExoPlayer player, int trackType) {
        for (int i = 0; i < player.getRendererCount(); i++) {
            if (player.getRendererType(i) == trackType) {
                return i;
            }
        }

        return -1;
    }

    public static com.google.android.exoplayer2.Format getSelectedTextFormat(com.google.android.exoplayer2.SimpleExoPlayer player,
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector) {
        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return null;
        }

        int textRendererIndex = getRendererIndexForTrackType(player, com.google.android.exoplayer2.C.TRACK_TYPE_TEXT);
        if (textRendererIndex < 0) {
            return null;
        }

        // Track groups the selector mapped to the text renderer, compared below against the groups
        // of the player's active selections.
        com.google.android.exoplayer2.source.TrackGroupArray textTrackGroups = mappedTrackInfo.getTrackGroups(textRendererIndex);
        com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
        for (int j=0; j<trackSelections.length; j++) {
            com.google.android.exoplayer2.trackselection.TrackSelection selection = trackSelections.get(j);
            if (selection != null) {
                for (int groupIndex = 0; groupIndex<textTrackGroups.length; groupIndex++) {
                    // Groups are matched by reference, so only the same TrackGroup object that the
                    // mapping holds counts. The first match wins and its chosen format is
                    // returned.
                    if (textTrackGroups.get(groupIndex) == selection.getTrackGroup()) {
                        return ((com.google.android.exoplayer2.trackselection.ExoTrackSelection) selection).getSelectedFormat();
                    }
                }
            }
        }

        return null;
    }

    /** Attempts to select the track closest to the desired bitrate.
     * Only allows bitrates equal or lower than desired. */
    public static boolean selectTrackClosestTo(com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector, int rendererIndex,
            int desiredBitrate) {
        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return false;
        }

        com.google.android.exoplayer2.source.TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

        // Running best candidate: the smallest gap found so far and the group and track it came
        // from, with -1 meaning nothing has qualified yet.
        int minimalDifference = Integer.MAX_VALUE;
        int trackGroupIndex = -1;
        int trackIndex = -1;
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            com.google.android.exoplayer2.source.TrackGroup trackGroup = trackGroups.get(groupIndex);
            for (int formatIndex = 0; formatIndex < trackGroup.length; formatIndex++) {
                com.google.android.exoplayer2.Format format = trackGroup.getFormat(formatIndex);

                // Video formats (type 2) are considered only within the selector's height limit, others always
                if (com.google.android.exoplayer2.util.MimeTypes.getTrackType(format.sampleMimeType) != com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO ||
                        format.height <= trackSelector.getParameters().maxVideoHeight) {
                    int bitrateDifference = Math.abs(format.bitrate - desiredBitrate);
                    // Strict less-than keeps the earliest of equally close tracks. With a target
                    // of 2,000,000, a track at 2,500,000 is rejected as higher, then 1,800,000
                    // (gap 200,000) beats 1,500,000 (gap 500,000). If every track exceeds the
                    // target, nothing is chosen and false is returned.
                    if (bitrateDifference < minimalDifference &&
                            format.bitrate <= desiredBitrate) {
                        trackGroupIndex = groupIndex;
                        trackIndex = formatIndex;
                        minimalDifference = bitrateDifference;
                    }
                }
            }
        }

        if (trackGroupIndex != -1) {
            // Set selection override
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride override =
                    new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride(trackGroupIndex, trackIndex);
            // Builds on the current parameters so other settings stay, then pins this renderer to
            // the one chosen track for the current group array.
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
            parameters.setSelectionOverride(rendererIndex, trackGroups, override);
            trackSelector.setParameters(parameters);

            return true;
        }

        return false;
    }
}
