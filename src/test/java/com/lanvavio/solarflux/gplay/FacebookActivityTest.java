/*
 * Tests FacebookActivity's login, publishing, session keeping and logout, with MainWindow as the
 * activity that hosts the login and permission screens. Each screen is answered through
 * Robolectric's result delivery and the main looper is then idled so the session callbacks run.
 * The checks read FacebookActivity's static flags, MainWindow's flags for the trip out to Facebook
 * and back, and the profile line logged under the Facebook tag.
 */
package com.lanvavio.solarflux.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {
    private ActivityController<MainWindow> m_controller;
    private FacebookActivity m_facebook;

    @Before
    public void openFacebook() {
        // The active session is shared static state, so it is cleared to start each test logged
        // out.
        Session.setActiveSession(null);
        m_controller = Robolectric.buildActivity(MainWindow.class).setup();
        m_facebook = new FacebookActivity();
        m_facebook.open();
    }

    /** The next screen that MainWindow started for result, or null; plain starts are passed over. */
    private static IntentForResult nextScreen() {
        IntentForResult started;
        // Activity.startActivity records a start with request code -1, which is how the loop tells
        // plain starts from screens awaiting a result.
        do {
            started = shadowOf(MainWindow.s_activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode < 0);
        return started;
    }

    /** Answers the login or permission screen that is up on MainWindow. */
    private static void answer(int resultCode, Intent data) {
        shadowOf(MainWindow.s_activity).receiveResult(nextScreen().intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn(String id) {
        m_facebook.login();
        // login marks MainWindow as on its way to Facebook before any screen is answered.
        assertTrue(m_controller.get().m_goingToFaceBook);
        // The profile fields go in as extras of the login answer; the logged profile line checked
        // below is built from them.
        answer(Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("name", "Ann Lee")
                .putExtra("first_name", "Ann").putExtra("last_name", "Lee").putExtra("gender", "female"));
        answer(Activity.RESULT_OK, null); // the read permission that the login asks for next
    }

    @Test
    public void loginSignsInWithTheAccountsProfile() {
        assertFalse(Session.getActiveSession().isOpened());
        // Opening without a stored token starts no login screen.
        assertNull(nextScreen());
        logIn("fb-ann");
        assertTrue(FacebookActivity.isAuthorized());
        assertFalse(FacebookActivity.didLoginFail());
        assertFalse(m_controller.get().m_goingToFaceBook);
        assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(log ->
                log.msg.equals("id = 'fb-ann', name='Ann Lee' ('Ann' + 'Lee'), gender = 'female'")));
    }

    @Test
    public void cancelledLoginFails() {
        m_facebook.login();
        answer(Activity.RESULT_CANCELED, null);
        assertFalse(FacebookActivity.isAuthorized());
        assertTrue(FacebookActivity.didLoginFail());
        // A cancelled login also disables the session and clears the trip flag.
        assertTrue(FacebookActivity.isSessionDisabled());
        assertFalse(m_controller.get().m_goingToFaceBook);
    }

    @Test
    public void publishWaitsForThePermissionThenPostsOnce() {
        logIn("fb-poster");
        // The first post needs the publish permission, so nothing is posted until that screen is
        // answered; the second goes out at once with no new screen, and the first is not sent
        // again.
        FacebookActivity.publishToFeed("first");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), Request.getFeed("fb-poster"));
        answer(Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("first"), Request.getFeed("fb-poster"));

        FacebookActivity.publishToFeed("second");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first", "second"), Request.getFeed("fb-poster"));
    }

    @Test
    public void closeKeepsTheTokenAndLogoutClearsIt() {
        logIn("fb-returner");
        // Closing keeps the token, so reopening authorizes with no login screen; the count of 2
        // covers the line from logIn and the one from reopening.
        m_facebook.close();
        m_facebook.open();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FacebookActivity.isAuthorized());
        assertNull(nextScreen());
        assertEquals(2, ShadowLog.getLogsForTag("Facebook").stream().filter(log ->
                log.msg.startsWith("id = 'fb-returner'")).count()); // the profile is fetched again

        // After logout, open does not restore the session, and a further close and logout on a
        // logged-out session change nothing.
        FacebookActivity.logout();
        assertFalse(FacebookActivity.isAuthorized());
        m_facebook.open();
        assertFalse(FacebookActivity.isAuthorized());
        m_facebook.close();
        assertFalse(FacebookActivity.isAuthorized());
        FacebookActivity.logout();
    }

    @Test
    public void recreatedGameRestoresTheSessionAndTheTripToFacebook() {
        m_facebook.login();
        // Recreating MainWindow while login is under way marks the new instance as back from
        // Facebook, with the session still opening and disabled.
        m_controller.recreate();
        assertTrue(m_controller.get().m_backFromFaceBook);
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
        assertTrue(FacebookActivity.isSessionDisabled());
    }
}
