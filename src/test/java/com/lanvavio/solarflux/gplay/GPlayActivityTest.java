/*
 * Tests GPlayActivity's sign-in, achievements, leaderboard page and logout, started from
 * MainWindow through doOverlay. Each sign-in is answered on the sign-in screen, and most results
 * land only after the main looper is idled, so tests check state before and after idle.
 * getLoginState is read as a number: 2 while the sign-in screen is up, 4 after an accepted answer,
 * 1 once connected, 3 after a refusal or failed load, 0 after logout.
 */
package com.lanvavio.solarflux.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPlayActivityTest {
    private MainWindow m_main;

    @Before
    public void launchGame() {
        m_main = MainWindowTest.launch();
    }

    /** doOverlay, then the sign-in screen's answer: a player, or a refusal when name is null. */
    private GPlayActivity signIn(String id, String name) {
        MainWindow.doOverlay();
        // The activity is built from the very intent MainWindow started, other starts being
        // skipped.
        GPlayActivity gplay = Robolectric.buildActivity(GPlayActivity.class,
                MainWindowTest.nextStarted(m_main, GPlayActivity.class)).setup().get();
        assertEquals(2, GPlayActivity.getLoginState());
        Intent answer = new Intent().putExtra(BaseGameActivity.EXTRA_PLAYER_ID, id)
                .putExtra(BaseGameActivity.EXTRA_DISPLAY_NAME, name);
        // The result code follows the name alone, so a null id with a name is still an accepted
        // sign-in.
        shadowOf(gplay).receiveResult(shadowOf(gplay).getNextStartedActivityForResult().intent,
                name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        return gplay;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInConnectsThePlayerAndReturnsToTheGame() {
        GPlayActivity gplay = signIn("p-ann", "Ann");
        assertEquals(4, GPlayActivity.getLoginState());
        idle();
        assertEquals(1, GPlayActivity.getLoginState());
        assertTrue(GPlayActivity.isAuthorized());
        assertEquals("Ann", GPlayActivity.getPlayerName());
        // The signed-in games client is handed to MainWindow, which is brought back to the front
        // rather than started anew.
        assertSame(gplay.getGamesClient(), m_main.m_gamesClient);
        assertTrue(m_main.m_backFromGPlay);
        Intent back = shadowOf(gplay).getNextStartedActivity();
        assertEquals(MainWindow.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void refusedSignInReturnsToTheGameAndFinishes() {
        GPlayActivity gplay = signIn(null, null);
        assertEquals(3, GPlayActivity.getLoginState());
        assertFalse(GPlayActivity.isAuthorized());
        assertTrue(m_main.m_backFromGPlay);
        assertEquals(MainWindow.class.getName(), shadowOf(gplay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gplay.isFinishing());
    }

    @Test
    public void unlockedAchievementsAreCounted() {
        signIn("p-achiever", "Achiever");
        idle();
        GPlayActivity.addAchievement("ach.first");
        GPlayActivity.loadAchievements();
        // Achievements load asynchronously: the unlocked one shows only after idle, and an id
        // never added reads as not awarded.
        assertFalse(GPlayActivity.hasAchievement("ach.first"));
        idle();
        assertTrue(GPlayActivity.hasAchievement("ach.first"));
        assertFalse(GPlayActivity.hasAchievement("ach.unknown"));
        assertEquals(1, GPlayActivity.getNumberOfAchievementsAwarded());
    }

    @Test
    public void leaderboardPageRanksBestScoresFirst() {
        // Two players post to one board: 300 from the first, then 500 and 400 from the second.
        signIn("p-low", "Low");
        idle();
        GPlayActivity.postLeaderboardScore("lb.page", 300);
        signIn("p-high", "High");
        idle();
        GPlayActivity.postLeaderboardScore("lb.page", 500);
        GPlayActivity.postLeaderboardScore("lb.page", 400);

        GPlayActivity.getPageInt("lb.page");
        assertFalse(GPlayActivity.areScoresLoaded());
        idle();
        assertTrue(GPlayActivity.areScoresLoaded());
        assertEquals(2, GPlayActivity.getLoadedScoreCount());
        // The page holds one entry per player, best first; the later 400 does not replace that
        // player's 500. getPlayerRank gives the signed-in player's place, 1 here.
        assertEquals(1, GPlayActivity.getLoadedScoreRank(0));
        assertEquals(500, GPlayActivity.getLoadedScoreData(0));
        assertEquals("High", GPlayActivity.getLoadedScorePlayerName(0));
        assertEquals(2, GPlayActivity.getLoadedScoreRank(1));
        assertEquals(300, GPlayActivity.getLoadedScoreData(1));
        assertEquals(1, GPlayActivity.getPlayerRank());
        // An index past the page reads as rank 0, score 0 and the name UNKNOWN.
        assertEquals(0, GPlayActivity.getLoadedScoreRank(2));
        assertEquals(0, GPlayActivity.getLoadedScoreData(2));
        assertEquals("UNKNOWN", GPlayActivity.getLoadedScorePlayerName(2));

        signIn(null, "No id"); // a player that the service gives without an id
        idle();
        GPlayActivity.getPageInt("lb.page");
        idle();
        // A player with no id still loads the same two entries.
        assertEquals(2, GPlayActivity.getLoadedScoreCount());
    }

    @Test
    public void logoutSignsOutAndLaterLoadsFail() {
        GPlayActivity gplay = signIn("p-leaver", "Leaver");
        idle();
        GPlayActivity.logout();
        // logout disconnects the shared games client; a load afterwards fails, setting state 3 and
        // leaving the awarded count at 0.
        assertFalse(gplay.getGamesClient().isConnected());
        assertFalse(GPlayActivity.isAuthorized());
        assertEquals(0, GPlayActivity.getLoginState());
        GPlayActivity.loadAchievements();
        idle();
        assertEquals(3, GPlayActivity.getLoginState());
        assertEquals(0, GPlayActivity.getNumberOfAchievementsAwarded());
    }
}
