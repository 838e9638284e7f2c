/*
 * An activity built on BaseGameActivity that signs the player into Google Play games services and
 * exposes the results to the rest of the game through static methods that read one shared
 * instance, s_gplayActivity. onCreate registers that instance and starts the user-initiated
 * sign-in unless the client is already connected. The sign-in callbacks set m_loginState and the
 * authorized flag, record the player, request achievements and leaderboard metadata, and bring
 * MainWindow back to the front. Achievement queries give answers only after onAchievementsLoaded
 * has stored the buffer and marked it loaded. Leaderboard reads follow a fixed order: getPageInt
 * requests a page and clears m_scoresLoaded, onLeaderboardScoresLoaded copies the scores into a
 * Page and sets the flag, and only then do the getLoadedScore* accessors read entries by index.
 */
package com.lanvavio.solarflux.gplay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardMetadataLoadedListener;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;

import java.util.Iterator;
import java.util.Vector;

public class GPlayActivity extends BaseGameActivity implements
        OnAchievementsLoadedListener,
        OnLeaderboardMetadataLoadedListener,
        OnLeaderboardScoresLoadedListener {

    private static final String LOG_TAG = "GPlay";
    /**
     * Set in onCreate. While it is null, isAuthorized, getLoginState, getPlayerName and
     * getPlayerRank return their defaults.
     */
    private static GPlayActivity s_gplayActivity = null;
    /**
     * Holds the most recent leaderboard page for all instances and is null until the first
     * scores callback.
     */
    private static Page s_scores;
    /**
     * The metadata buffer stays open between loads; it is closed only when a newer successful load
     * replaces it.
     */
    private static LeaderboardBuffer s_lbBuffer;
    /**
     * Read by getNumberOfAchievementsAwarded and hasAchievement. The previous buffer is closed
     * when a newer successful load replaces it.
     */
    private static AchievementBuffer s_achBuffer;
    /**
     * Null until the first load request, so the achievement queries treat it like any state other
     * than AS_loaded.
     */
    private static AchievementState s_achievementState;
    /**
     * Cleared by getPageInt and set by the scores callback even on an error, so true means a reply
     * arrived, not that entries exist.
     */
    boolean m_scoresLoaded;
    private boolean m_isAuthorized;
    // 0 = none, 1 = logged in (achievements loaded), 2 = signing in, 3 = failed, 4 = signed in
    private int m_loginState;
    private boolean m_loginFailed;
    private String m_playerName;
    /**
     * Compared with each score holder's id to find the player's own rank; it stays null when
     * sign-in found no current player.
     */
    private String m_playerID;
    /**
     * Updated only when the player appears in a loaded page; otherwise it keeps its last value,
     * which is 0 at start.
     */
    private int m_playerRank;
    private boolean m_cancelled;
    private View m_signInButton;

    // STATIC

    //-----------------------------------------------------------------------------------------

    static public boolean isAuthorized() {
        boolean res = false;
        if (s_gplayActivity != null) {
            res = s_gplayActivity.m_isAuthorized;
        }
        return res;
    }

    //-----------------------------------------------------------------------------------------

    static public int getLoginState() {
        // 0 when no activity has been created yet; otherwise one of the codes described on
        // m_loginState.
        int res = 0;

        if (s_gplayActivity != null) {
            res = s_gplayActivity.m_loginState;
        }
        return res;
    }

    //-----------------------------------------------------------------------------------------

    static public void logout() {
        if (s_gplayActivity != null) {
            Log.i(LOG_TAG, "[logout] Logging out...");
            s_gplayActivity.getGamesClient().signOut();
            s_gplayActivity.m_isAuthorized = false;
            // Resets to 0, the same value reported before any activity exists.
            s_gplayActivity.m_loginState = 0;
        } else {
            Log.i(LOG_TAG, "[logout] No activity active");
        }
    }

    //-----------------------------------------------------------------------------------------

    static public String getPlayerName() {
        // Returns "UNKNOWN" only when there is no activity. With an activity it returns the stored
        // name, which is null before sign-in and "???" when the client had no current player.
        String res = "UNKNOWN";
        if (s_gplayActivity != null)
            res = s_gplayActivity.m_playerName;
        return res;
    }

    //-----------------------------------------------------------------------------------------

    static public int getPlayerRank() {
        // The rank from the last loaded page that contained the player, or 0 until such a page
        // arrives.
        int res = 0;
        if (s_gplayActivity != null) {
            res = s_gplayActivity.m_playerRank;
        }
        return res;
    }

    //-----------------------------------------------------------------------------------------

    static public void loadAchievements() {
        // Requests a non-forced reload whose answer arrives in onAchievementsLoaded; the
        // achievement queries report the data as unavailable while the state is AS_loading.
        s_gplayActivity.getGamesClient().loadAchievements(s_gplayActivity, false);
        s_achievementState = AchievementState.AS_loading;
    }

    //-----------------------------------------------------------------------------------------

    static public int getNumberOfAchievementsAwarded() {
        // Counts the unlocked entries in the stored buffer; for example, a buffer of five with two
        // unlocked gives 2. Returns 0 and logs when the state is not AS_loaded.
        int res = 0;

        if (s_achievementState == AchievementState.AS_loaded) {
            Iterator<Achievement> achIter = s_achBuffer.iterator();
            while (achIter.hasNext()) {
                Achievement ach = achIter.next();
                if (ach.getState() == Achievement.STATE_UNLOCKED) {
                    res += 1;
                }
            }

        } else {
            Log.i(LOG_TAG, "Achievements not available:" + s_achievementState);
        }
        Log.i(LOG_TAG, "Achievement Awarded:" + res);
        return res;
    }

    //-----------------------------------------------------------------------------------------

    static public boolean hasAchievement(String _id) {
        // Returns at the first entry whose id matches, giving true only if that achievement is
        // unlocked; an unknown id or a buffer that is not loaded gives false.
        boolean res = false;

        if (s_achievementState == AchievementState.AS_loaded) {

            Iterator<Achievement> achIter = s_achBuffer.iterator();
            while (achIter.hasNext()) {
                Achievement ach = achIter.next();
                if (_id.equals(ach.getAchievementId())) {
                    if (ach.getState() == Achievement.STATE_UNLOCKED) {
                        res = true;
                    }
                    return res;
                }
            }
            Log.i(LOG_TAG, "Unable to find achievement:" + _id);
        } else {
            Log.i(LOG_TAG, "Achievements not available:" + s_achievementState);
        }
        return res;
    }

    //-----------------------------------------------------------------------------------------

    static public void addAchievement(String _id) {
        // Requests the unlock through the games client without waiting for a reply and without
        // changing s_achievementState.
        s_gplayActivity.getGamesClient().unlockAchievement(_id);
    }

    //-----------------------------------------------------------------------------------------

    static public void postLeaderboardScore(String _leaderboard, long _score) {
        // Submits without a listener, so the outcome is not reported back; with no activity it
        // only logs.
        if (s_gplayActivity != null) {
            GamesClient gc = s_gplayActivity.getGamesClient();
            gc.submitScore(_leaderboard, _score);
        } else {
            Log.e(LOG_TAG, "[postLeaderboardScore] Missing activity!");
        }
    }

    //-----------------------------------------------------------------------------------------

    static public boolean areScoresLoaded() {
        // Poll this after getPageInt; it becomes true once the scores callback has run for the
        // latest request.
        return s_gplayActivity.m_scoresLoaded;
    }

    //-----------------------------------------------------------------------------------------

    static public void getPageInt(String _leaderboard) {
        s_gplayActivity.m_scoresLoaded = false;
        // Requests up to 25 top scores for the given leaderboard, passing 2 and 0 as the span and
        // collection; the reply arrives in onLeaderboardScoresLoaded. The flag is cleared first so
        // that a poll cannot see the flag left by an earlier page.
        s_gplayActivity.getGamesClient().loadTopScores(s_gplayActivity, _leaderboard, 2, 0, 25);
    }

    //-----------------------------------------------------------------------------------------

    static public int getLoadedScoreCount() {
        // The number of entries in the last page; 0 before any page arrives and after a failed
        // load.
        int res = 0;
        if (s_scores == null) {
            Log.e(LOG_TAG, "MISSING scores!");
        } else {
            res = s_scores.numEntries;
        }
        return res;
    }

    //-----------------------------------------------------------------------------------------

    static public int getLoadedScoreRank(int _index) {
        // All three index accessors follow the same pattern: a missing page, or an index at or
        // past numEntries, logs and returns the default (0 here). For a page of 25 entries,
        // indexes 0 to 24 are valid.
        int res = 0;

        if (s_scores == null) {
            Log.e(LOG_TAG, "[getLoadedScoreRank] MISSING scores!");
        } else if (_index >= s_scores.numEntries) {
            Log.e(LOG_TAG, "[getLoadedScoreRank] Entry index out of bounds.  idx:" + _index + " available:" + s_scores.numEntries);
        } else {
            Entry entry = s_scores.entries.elementAt(_index);
            res = entry.rank;
        }
        return res;
    }

    //-----------------------------------------------------------------------------------------

    static public long getLoadedScoreData(int _index) {
        // The raw score value of the entry, or 0 by default.
        long res = 0;

        if (s_scores == null) {
            Log.e(LOG_TAG, "[getLoadedScoreData] MISSING scores!");
        } else if (_index >= s_scores.numEntries) {
            Log.e(LOG_TAG, "[getLoadedScoreData] Entry index out of bounds.  idx:" + _index + " available:" + s_scores.numEntries);
        } else {
            Entry entry = s_scores.entries.elementAt(_index);
            res = entry.data;
        }
        return res;
    }

    //-----------------------------------------------------------------------------------------

    static public String getLoadedScorePlayerName(int _index) {
        // The score holder's display name, or "UNKNOWN" by default.
        String res = "UNKNOWN";

        if (s_scores == null) {
            Log.e(LOG_TAG, "[getLoadedScorePlayerName] MISSING scores!");
        } else if (_index >= s_scores.numEntries) {
            Log.e(LOG_TAG, "[getLoadedScorePlayerName] Entry index out of bounds.  idx:" + _index + " available:" + s_scores.numEntries);
        } else {
            Entry entry = s_scores.entries.elementAt(_index);
            res = entry.playerName;
        }
        return res;
    }

    //-----------------------------------------------------------------------------------------
    // Implementation

    @Override
    public void
    onLeaderboardScoresLoaded(int _statusCode, LeaderboardBuffer _leaderboard, LeaderboardScoreBuffer _scores) {

        // The new page replaces the old one before the status is checked, so a failed load leaves
        // an empty page with numEntries 0 rather than the previous scores.
        s_scores = new Page();
        s_scores.numEntries = 0;
        switch (_statusCode) {
            case GamesClient.STATUS_OK:
                int numScores = _scores.getCount();
                // The capacity and numEntries both come from the reported count, which matches the
                // number of entries appended below.
                s_scores.entries = new Vector<Entry>(numScores);
                Log.i(LOG_TAG, "Leaderboard Scores loaded: " + numScores);
                s_scores.numEntries = numScores;
                Iterator<LeaderboardScore> scoreIter = _scores.iterator();

                while (scoreIter.hasNext()) {
                    LeaderboardScore score = scoreIter.next();
                    Log.i(LOG_TAG, "[onLGSL] name:" + m_playerName + " holder:" + score.getScoreHolder().getPlayerId());
                    // Records the player's own rank when their id is on this page; for example, a
                    // holder at rank 7 sets m_playerRank to 7.
                    if (m_playerID != null && m_playerID.equals(score.getScoreHolder().getPlayerId())) {
                        m_playerRank = (int) score.getRank();
                        Log.i(LOG_TAG, "[onLGSL] Updating players rank:" + m_playerRank);
                    }

                    Entry entry = new Entry();
                    // The service reports the rank as a long; it is cast to int here.
                    entry.rank = (int) score.getRank();
                    entry.data = score.getRawScore();
                    entry.playerName = score.getScoreHolder().getDisplayName();
                    s_scores.entries.add(entry);
                }
                break;
            default:
                Log.i(LOG_TAG, "Error loading Leaderboard Scores:" + _statusCode);
                break;
        }
        // The page holds copies, so the buffers are released here.
        _leaderboard.close();
        _scores.close();
        // Set last, after the page is complete, so that a poll seeing true reads finished data.
        m_scoresLoaded = true;
    }

    //-----------------------------------------------------------------------------------------

    @Override
    public void onAchievementsLoaded(int _statusCode, AchievementBuffer _buffer) {
        // On success, keeps the buffer open for the queries, closes the one it replaces, and sets
        // login state 1. On failure, sets login state 3 and leaves the old buffer in place.
        switch (_statusCode) {
            case GamesClient.STATUS_OK:
                Log.i(LOG_TAG, "Achievements loaded");
                if (s_achBuffer != null) {
                    s_achBuffer.close();
                }
                s_achBuffer = _buffer;
                s_achievementState = AchievementState.AS_loaded;
                m_loginState = 1;
                break;
            default:
                Log.i(LOG_TAG, "Error loading achievements:" + _statusCode);
                s_achievementState = AchievementState.AS_failed;
                m_loginState = 3;
                break;
        }
    }

    //-----------------------------------------------------------------------------------------

    @Override
    public void onLeaderboardMetadataLoaded(
            int _statusCode, LeaderboardBuffer _buffer) {

        // Keeps the newest metadata buffer and closes the previous one; failures are only logged.
        switch (_statusCode) {
            case GamesClient.STATUS_OK:
                Log.i(LOG_TAG, "Leaderboard metadata loaded");
                if (s_lbBuffer != null) {
                    s_lbBuffer.close();
                }
                s_lbBuffer = _buffer;
                break;
            default:
                Log.i(LOG_TAG, "Error loading leaderboard metadata:" + _statusCode);
                break;
        }
    }

    //-----------------------------------------------------------------------------------------
    // Main interface

    @Override
    public void onSignInFailed() {
        // Marks the failure with state 3, tells MainWindow it is coming back from sign-in, returns
        // to it and finishes this activity.
        Log.i(LOG_TAG, "sign in failed");
        m_isAuthorized = false;
        m_loginFailed = true;
        m_loginState = 3;
        if (MainWindow.s_activity == null) {
            Log.i(LOG_TAG, "MainWindow.s_activity - NULL");
        } else {
            MainWindow.s_activity.m_backFromGPlay = true;
        }

        // Auth failed, go back to main activity
        Intent activityIntent = new Intent(this, MainWindow.class);
        // REORDER_TO_FRONT brings the existing MainWindow instance forward instead of starting a
        // new one.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(activityIntent);
        finish();

    }

    //-----------------------------------------------------------------------------------------

    @Override
    public void onSignInSucceeded() {
        Log.i(LOG_TAG, "sign in success");

        // With no current player, only a placeholder name is set and m_playerID stays null, so no
        // rank is matched later.
        Player p = getGamesClient().getCurrentPlayer();
        if (p == null) {
            Log.w(LOG_TAG, "Error: GamesClient.getCurrentPlayer() is NULL!");
            m_playerName = "???";
        } else {
            m_playerID = p.getPlayerId();
            m_playerName = p.getDisplayName();
        }
        Log.i(LOG_TAG, "[onSignInSucceded] Player Name:" + m_playerName);
        m_isAuthorized = true;
        m_loginFailed = false;
        m_loginState = 4;
        GamesClient gc = getGamesClient();
        // Both loads are forced; their replies go to onAchievementsLoaded and
        // onLeaderboardMetadataLoaded.
        gc.loadAchievements(this, true);
        gc.loadLeaderboardMetadata(this, true);

        // Makes the achievement queries report the data as unavailable until the reply arrives.
        s_achievementState = AchievementState.AS_loading;

        if (MainWindow.s_activity == null) {
            Log.i(LOG_TAG, "MainWindow.s_activity - NULL");
        } else {
            // Hands the connected client to MainWindow, together with the flag saying it is
            // returning from sign-in.
            MainWindow.s_activity.m_gamesClient = getGamesClient();
            MainWindow.s_activity.m_backFromGPlay = true;
        }

        // Signed in!
        Intent activityIntent = new Intent(this, MainWindow.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Unlike onSignInFailed, this path does not call finish().
        startActivity(activityIntent);

    }

    //-----------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate:Call");

        // Registers this instance for the static methods before any sign-in callback can run.
        s_gplayActivity = this;
        m_isAuthorized = false;
        m_loginFailed = false;
        m_loginState = 0;

        GamesClient gClient = getGamesClient();
        // A client that is already connected leaves nothing to do: the activity finishes with the
        // state still 0.
        if (gClient != null && gClient.isConnected()) {
            Log.i(LOG_TAG, "[onCreate] Already connected.");
            finish();
        } else {
            // Starts the sign-in flow; the state moves to 2, and the result arrives in
            // onSignInSucceeded or onSignInFailed.
            beginUserInitiatedSignIn();
            m_loginState = 2;
            Log.i(LOG_TAG, "[onCreate] Showing UI");
        }
    }

    //-----------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        Log.i(LOG_TAG, "onStart:Call");
        super.onStart();
    }

    //-----------------------------------------------------------------------------------------

    @Override
    protected void onStop() {
        Log.i(LOG_TAG, "onStop:Call");
        super.onStop();
    }

    //-----------------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy:Call");
        super.onDestroy();
    }

    /**
     * Tracks the achievement cache; only AS_loaded lets the achievement queries read the buffer.
     */
    private enum AchievementState {
        AS_unknown,
        AS_loading,
        AS_failed,
        AS_loaded,
    }

    //-----------------------------------------------------------------------------------------

    class Page {
        /**
         * Copies of one leaderboard page made in onLeaderboardScoresLoaded. The list is null after
         * a failed load, so readers check numEntries first.
         */
        Vector<Entry> entries;
        int numEntries;
    }

    //-----------------------------------------------------------------------------------------

    class Entry {
        /**
         * The rank as the service reported it, the raw score value, and the holder's display name.
         */
        int rank;
        long data;
        String playerName;
    }

    //-----------------------------------------------------------------------------------------
}
