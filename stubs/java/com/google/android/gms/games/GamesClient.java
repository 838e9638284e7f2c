// Stand-in for Google Play games services' client, which no registry serves; its server can't be
// had here. It keeps in memory, for this process, the achievements that each player unlocked and
// each player's best score per leaderboard, and answers loads on the main looper, as the real
// client answers asynchronously.
package com.google.android.gms.games;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardMetadataLoadedListener;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GamesClient {
    public static final int STATUS_OK = 0;
    public static final int STATUS_NOT_SIGNED_IN = 1;

    // The stand-in server: achievement ids unlocked by player id, and best scores by leaderboard and
    // player id
    private static final Map<String, Set<String>> s_unlocked = new HashMap<String, Set<String>>();
    private static final Map<String, Map<String, LeaderboardScore>> s_bestScores = new HashMap<String, Map<String, LeaderboardScore>>();

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private Player m_player = null;

    public GamesClient(Context context) {
    }

    /** Connects as the player that the sign-in screen gave. */
    public void connect(Player player) {
        // GamesClient.connect in Google Play games services takes no player and reports through
        // connection callbacks. Here the caller supplies the player, and the client is connected
        // as soon as this returns.
        m_player = player;
    }

    public boolean isConnected() {
        return m_player != null;
    }

    public Player getCurrentPlayer() {
        return m_player;
    }

    public void signOut() {
        m_player = null;
    }

    public void unlockAchievement(String achievementId) {
        if (isConnected()) {
            unlockedBy(m_player).add(achievementId);
        }
    }

    public void loadAchievements(final OnAchievementsLoadedListener listener, boolean forceReload) {
        final int status = isConnected() ? STATUS_OK : STATUS_NOT_SIGNED_IN;
        final List<Achievement> achievements = new ArrayList<Achievement>();
        if (isConnected()) {
            for (String id : unlockedBy(m_player)) {
                // Only unlocked achievements are returned, each as STATE_UNLOCKED. The games
                // services return every achievement the game defines, locked ones included.
                achievements.add(new Achievement(id, Achievement.STATE_UNLOCKED));
            }
        }
        m_handler.post(new Runnable() {
            public void run() {
                listener.onAchievementsLoaded(status, new AchievementBuffer(achievements));
            }
        });
    }

    public void submitScore(String leaderboardId, long score) {
        if (!isConnected()) {
            return;
        }
        Map<String, LeaderboardScore> scores = s_bestScores.get(leaderboardId);
        if (scores == null) {
            scores = new HashMap<String, LeaderboardScore>();
            s_bestScores.put(leaderboardId, scores);
        }
        LeaderboardScore best = scores.get(m_player.getPlayerId());
        if (best == null || best.getRawScore() < score) {
            scores.put(m_player.getPlayerId(), new LeaderboardScore(m_player, 0, score));
        }
    }

    /** Answers up to maxResults of the leaderboard's scores, best first, ranked from 1. */
    public void loadTopScores(final OnLeaderboardScoresLoadedListener listener, String leaderboardId,
                              int span, int leaderboardCollection, int maxResults) {
        final int status = isConnected() ? STATUS_OK : STATUS_NOT_SIGNED_IN;
        final List<LeaderboardScore> page = new ArrayList<LeaderboardScore>();
        Map<String, LeaderboardScore> scores = s_bestScores.get(leaderboardId);
        // This stub ignores span and leaderboardCollection, so all scores rank in one list. The
        // games services filter scores by time span and by public or social collection.
        if (isConnected() && scores != null) {
            List<LeaderboardScore> ordered = new ArrayList<LeaderboardScore>(scores.values());
            Collections.sort(ordered, (a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
            for (int i = 0; i < ordered.size() && i < maxResults; i++) {
                page.add(new LeaderboardScore(ordered.get(i).getScoreHolder(), i + 1, ordered.get(i).getRawScore()));
            }
        }
        m_handler.post(new Runnable() {
            public void run() {
                listener.onLeaderboardScoresLoaded(status, new LeaderboardBuffer(), new LeaderboardScoreBuffer(page));
            }
        });
    }

    public void loadLeaderboardMetadata(final OnLeaderboardMetadataLoadedListener listener, boolean forceReload) {
        final int status = isConnected() ? STATUS_OK : STATUS_NOT_SIGNED_IN;
        m_handler.post(new Runnable() {
            public void run() {
                // The leaderboard buffer is always empty in this stub. The games services return
                // the game's leaderboards here.
                listener.onLeaderboardMetadataLoaded(status, new LeaderboardBuffer());
            }
        });
    }

    private static Set<String> unlockedBy(Player player) {
        Set<String> ids = s_unlocked.get(player.getPlayerId());
        if (ids == null) {
            ids = new LinkedHashSet<String>();
            s_unlocked.put(player.getPlayerId(), ids);
        }
        return ids;
    }
}
