// Stand-in for Google Play games services: one score on a leaderboard page.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final Player m_holder;
    private final long m_rank;
    private final long m_rawScore;

    public LeaderboardScore(Player holder, long rank, long rawScore) {
        m_holder = holder;
        m_rank = rank;
        m_rawScore = rawScore;
    }

    public Player getScoreHolder() {
        return m_holder;
    }

    public long getRank() {
        return m_rank;
    }

    public long getRawScore() {
        return m_rawScore;
    }
}
