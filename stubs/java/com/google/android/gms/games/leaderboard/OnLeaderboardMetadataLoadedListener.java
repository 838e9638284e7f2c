// Stand-in for Google Play games services: answered by GamesClient.loadLeaderboardMetadata.
package com.google.android.gms.games.leaderboard;

public interface OnLeaderboardMetadataLoadedListener {
    void onLeaderboardMetadataLoaded(int statusCode, LeaderboardBuffer buffer);
}
