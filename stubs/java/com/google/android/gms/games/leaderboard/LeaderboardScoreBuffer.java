// Stand-in for Google Play games services: the scores that a load answered.
package com.google.android.gms.games.leaderboard;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LeaderboardScoreBuffer {
    private List<LeaderboardScore> m_scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        m_scores = scores;
    }

    public int getCount() {
        return m_scores.size();
    }

    public Iterator<LeaderboardScore> iterator() {
        return m_scores.iterator();
    }

    /** Releases the scores: the buffer reads as empty afterwards. */
    public void close() {
        m_scores = Collections.emptyList();
    }
}
