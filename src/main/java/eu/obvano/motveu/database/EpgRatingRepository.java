/*
 * Declares EPG rating storage: it looks up a rating by age and replaces the stored ratings,
 * reporting through a callback.
 */
package eu.obvano.motveu.database;

import eu.obvano.motveu.model.EpgRating;

import java.util.List;

public interface EpgRatingRepository extends Repository {

    EpgRating getRatingByAge(long age);

    void replaceAll(List<String> ratings, Callback<Boolean> callback);
}
