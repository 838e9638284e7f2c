// Stand-in for Google Play games services: answered by GamesClient.loadTopScores.
package com.google.android.gms.games.leaderboard;

public interface OnLeaderboardScoresLoadedListener {
    void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer leaderboard, LeaderboardScoreBuffer scores);
}
