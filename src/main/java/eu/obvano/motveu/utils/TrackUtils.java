package eu.obvano.motveu.utils;

public class TrackUtils {
    public static int getRendererIndexForTrackType(com.google.android.exoplayer2.SimpleExoPlayer tracks, int trackType) {
        for (int i = 0; i < tracks.getRendererCount(); i++) {
            if (tracks.getRendererType(i) == trackType) {
                return i;
            }
        }

        return -1;
    }

    public static com.google.android.exoplayer2.Format getSelectedTextFormat(com.google.android.exoplayer2.SimpleExoPlayer tracks,
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector) {
        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return null;
        }

        // 3 is the text track type
        int textRendererIndex = getRendererIndexForTrackType(tracks, 3);
        if (textRendererIndex < 0) {
            return null;
        }

        com.google.android.exoplayer2.source.TrackGroupArray textTrackGroups = mappedTrackInfo.getTrackGroups(textRendererIndex);
        com.google.android.exoplayer2.trackselection.TrackSelectionArray rendererTracks = tracks.getCurrentTrackSelections();
        for (int j=0; j<rendererTracks.length; j++) {
            com.google.android.exoplayer2.trackselection.TrackSelection group = rendererTracks.get(j);
            if (group != null) {
                for (int groupIndex = 0; groupIndex<textTrackGroups.length; groupIndex++) {
                    if (textTrackGroups.get(groupIndex) == group.getTrackGroup()) {
                        return ((com.google.android.exoplayer2.trackselection.ExoTrackSelection) group).getSelectedFormat();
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

        int minimalDifference = Integer.MAX_VALUE;
        int trackGroupIndex = -1;
        int trackIndex = -1;
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            com.google.android.exoplayer2.source.TrackGroup track = trackGroups.get(groupIndex);
            for (int bitrateIndex = 0; bitrateIndex < track.length; bitrateIndex++) {
                com.google.android.exoplayer2.Format format = track.getFormat(bitrateIndex);

                // Video formats (type 2) are considered only within the selector's height limit, others always
                if (com.google.android.exoplayer2.util.MimeTypes.getTrackType(format.sampleMimeType) != 2 ||
                        format.height <= trackSelector.getParameters().maxVideoHeight) {
                    int bitrateDifference = Math.abs(format.bitrate - desiredBitrate);
                    if (bitrateDifference < minimalDifference &&
                            format.bitrate <= desiredBitrate) {
                        trackGroupIndex = groupIndex;
                        trackIndex = bitrateIndex;
                        minimalDifference = bitrateDifference;
                    }
                }
            }
        }

        if (trackGroupIndex != -1) {
            // Set selection override
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride override =
                    new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride(trackGroupIndex, trackIndex);
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder selectionOverride = trackSelector.buildUponParameters();
            selectionOverride.setSelectionOverride(rendererIndex, trackGroups, override);
            trackSelector.setParameters(selectionOverride);

            return true;
        }

        return false;
    }
}
