// Stand-in for Google Play games services: the leaderboards' metadata, which the stand-in server
// does not keep.
package com.google.android.gms.games.leaderboard;

public class LeaderboardBuffer {
    /** Holds nothing, so releases nothing. */
    public void close() {
    }
}
