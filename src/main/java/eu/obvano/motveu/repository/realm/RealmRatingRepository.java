package eu.obvano.motveu.repository.realm;

import eu.obvano.motveu.database.EpgRatingRepository;
import eu.obvano.motveu.model.EpgRating;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

public class RealmRatingRepository extends RealmRepository implements EpgRatingRepository {

    public RealmRatingRepository(Realm realm) {
        super(realm);
    }

    @Override
    public EpgRating getRatingByAge(long age) {
        RealmQuery<EpgRating> query = getRealm().K0(EpgRating.class);
        query.l("age", age);
        EpgRating manageObject = query.u();
        return manageObject != null ? getRealm().Q(manageObject) : null;
    }

    @Override
    public void replaceAll(final List<String> ratings, final Callback<Boolean> callback) {
        getRealm().r0(
                realm -> {
                    List<EpgRating> ratingList = new ArrayList<>();
                    for (int i = 0; i < ratings.size(); i++) {
                        ratingList.add(new EpgRating(i, ratings.get(i)));
                    }

                    realm.b0(ratingList);
                });
    }
}
