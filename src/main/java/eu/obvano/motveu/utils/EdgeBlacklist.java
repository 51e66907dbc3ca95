/*
 * Keeps one shared record of edge ids and the time each was last blacklisted, and reports the ids
 * still within a 30 minute window. Entries stay in the map until clear, and expiry is applied only
 * when the list is read.
 */
package eu.obvano.motveu.utils;

import android.util.SparseLongArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class EdgeBlacklist {
    private static EdgeBlacklist instance;
    private SparseLongArray blacklistTimes;

    private static final long blacklistDurationMs = TimeUnit.MINUTES.toMillis(30);

    public static EdgeBlacklist getInstance() {
        if (instance == null) {
            instance = new EdgeBlacklist();
        }
        return instance;
    }

    public void blacklistEdge(int edgeId) {
        Timber.d("blacklisting edge with id: %d", edgeId);

        if (blacklistTimes == null) {
            blacklistTimes = new SparseLongArray();
        }

        // Blacklisting an id again overwrites its time and restarts its window.
        blacklistTimes.put(edgeId, System.currentTimeMillis());
    }

    public void clear() {
        if (blacklistTimes != null) {
            blacklistTimes.clear();
        }
    }

    public List<Integer> getBlacklistedEdges() {
        List<Integer> list = new ArrayList<>();
        if (blacklistTimes != null) {
            long now = System.currentTimeMillis();
            for (int i = 0; i < blacklistTimes.size(); i++) {
                int edgeId = blacklistTimes.keyAt(i);
                long blacklistTime = blacklistTimes.valueAt(i);
                // The comparison is strict: an edge blacklisted 29 minutes ago is listed, and one
                // blacklisted exactly 30 minutes ago is not.
                if (now - blacklistTime < blacklistDurationMs) {
                    list.add(edgeId);
                }
            }
        }
        Timber.d("currently blacklisted edges: %s", list);
        return list;
    }
}
