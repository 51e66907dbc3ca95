package eu.obvano.motveu.utils;

import eu.obvano.motveu.model.Recommendation;

/**
 * Hold static util functions
 *
 */
public class RecommendationUtils {

    /**
     * Get how much a given Recommendation is watched to display in a progress bar
     * @param recommendation the recommendation
     * @return the progress we have seen of the particular recommendation
     */
    public static int getProgressPercent(Recommendation recommendation) {

        int progress = 0;
        if (recommendation.getDuration() > 0 && recommendation.getFollow() > 0) {
            progress = (int) Math.round(
                    ((double) recommendation.getFollow() / (double) recommendation.getDuration()) * 100);
        }

        return progress;
    }

    /**
     * Get the Subtitle for the given recommendation
     * @param recommendation the recommendation
     * @return the Recommendations Subtitle
     */
    public static String getRecommendationSubtitle(Recommendation recommendation) {
        if ("TV".equalsIgnoreCase(recommendation.getType())) {
            return EpgUtils.joinSubtitleAndEpisode(recommendation.getSubtitle(), recommendation.getEpisode());
        } else {
            return (recommendation.getSubtitle() != null
                    ? recommendation.getSubtitle() : "");
        }
    }
}
