/*
 * Wraps the Facebook SDK session for the game's main window through static entry points that all
 * act on one shared instance, s_this, which only open() sets. open() creates or reuses the active
 * session and opens it without any login screen, while login() opens it with the login screen.
 * Each session state change reaches SessionStatusCallback, which records the publish permission,
 * sets the RESULT_* code and the logged-in flag, and on OPENED fetches the user's profile
 * asynchronously. Until open() runs, isAuthorized reports false and didLoginFail reports true.
 * publishToFeed posts to the user's feed; when the publish permission is missing it parks the
 * message in s_postToFeedMsg and asks for the permission, and setHasPublishPermission reposts the
 * message once the grant arrives. onCreate and onSaveInstanceState restore and save the session
 * through the activity Bundle, and onActivityResult hands login results back to the session.
 */
package com.lanvavio.solarflux.gplay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookActivity {
    /**
     * Read permission that the status callback asks for when an opened session lacks it.
     */
    static private final List<String> BASIC_PERMISSIONS = Arrays.asList("basic_info");
    /**
     * Permission needed for feed posts; it is requested with a friends-only default audience.
     */
    static private final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    static public final boolean s_verbose = true;
    /**
     * Return codes
     */
    static public final int RESULT_Ok = 0;
    static public final int RESULT_Failed = 1;
    static public final int RESULT_Cancelled = 2;
    /**
     * Set by the feed-post callback when the post fails with a permission-category error;
     * didLoginFail counts only RESULT_Ok as success.
     */
    static public final int RESULT_NoPublishPermission = 3;
    private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";
    /**
     * The single instance behind every static method here; because open() overwrites it, the
     * statics always see whichever instance opened last.
     */
    private static FacebookActivity s_this = null;
    /**
     * Set by publishToFeed while the permission is missing, then posted and cleared by the
     * runnable that setHasPublishPermission queues.
     */
    private static String s_postToFeedMsg = null;
    // Results.  See RESULT_* codes
    private int m_result = 0;
    /**
     * Holds the previous permission state so that setHasPublishPermission can detect a change from
     * false to true.
     */
    private boolean m_hasPublishPermission = false;
    private boolean m_busy = false;
    /**
     * Set through setLoggedIn from the status callback; isAuthorized checks it before falling back
     * to the session itself.
     */
    private boolean m_isLoggedIn;
    // User data
    private String m_userId = "";
    private String m_fullName = "";
    private String m_firstName = "";
    private String m_lastName = "";
    private String m_gender = "";
    // UI references.
    private Button buttonLoginLogout;
    private TextView textInstructionsOrLink;
    /**
     * There is one callback per instance, so its m_fetchingUserData flag persists across state
     * changes and blocks a second profile request.
     */
    private Session.StatusCallback statusCallback =
            new SessionStatusCallback();

    //---------------------------------------------------------------------------------------------

    static public boolean isAuthorized() {
        // True once the callback has marked the user logged in, or as soon as the active session
        // is open even if the profile fetch is still running; false when open() has not run.
        boolean res = false;

        if (s_this != null) {
            if (s_this.m_isLoggedIn)
                res = true;
            else {
                Session session = Session.getActiveSession();

                res = session != null && session.isOpened();
            }

        } else {
            elLog("isAuthorized: FALSE");
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------

    static public boolean isSessionDisabled() {
        // Returns true when a trip to Facebook left no open session. Otherwise it returns true
        // only for RESULT_Cancelled or RESULT_Failed, so RESULT_Ok and RESULT_NoPublishPermission
        // give false.
        boolean res = true;

        // The session check only happens when MainWindow has flagged a return from Facebook; the
        // early return keeps res at true.
        if (MainWindow.s_activity.m_backFromFaceBook) {
            Session session = Session.getActiveSession();
            if (session == null || !session.isOpened())
                return res;
        }

        if (s_this.m_result == RESULT_Cancelled || s_this.m_result == RESULT_Failed)
            res = true;
        else
            res = false;
        return res;
    }

    //---------------------------------------------------------------------------------------------

    static public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the login screen's result to the active session so that it can finish opening;
        // returns false when no session exists.
        Session session = Session.getActiveSession();
        boolean res = false;

        if (session != null) {
            res = session.onActivityResult(MainWindow.s_activity, requestCode, resultCode, data);
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------

    public static boolean didLoginFail() {
        // Defaults to failure. m_result starts at 0, which equals RESULT_Ok, so after open() and
        // before any callback this already reports false.
        boolean res = true;

        elLog("[didLoginFail] call...");
        if (s_this != null && s_this.m_result == RESULT_Ok) {
            res = false;
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------

    static public void logout() {
        // Closes the session and clears its stored token, then drops the logged-in flag and sets
        // m_result back to 0, the value of RESULT_Ok.
        if (s_this != null) {
            elLog("[logout] Logging out...");
            Session session = Session.getActiveSession();
            if (session != null) {
                session.closeAndClearTokenInformation();
            }
            s_this.m_isLoggedIn = false;
            s_this.m_result = 0;
        } else {
            elLog("[logout] No activity active");
        }
    }

    //---------------------------------------------------------------------------------------------

    public void requestPublishPermissions() {
        elLog("requestPublishPermissions:Called");
        Session session = Session.getActiveSession();

        // If the session already holds publish_actions, only the flag is set. Otherwise the SDK
        // shows its permission dialog, and the outcome arrives later through the status callback.
        if (session.getPermissions().contains("publish_actions")) {
            // No need to request again
            m_hasPublishPermission = true;
        } else {
            Session.NewPermissionsRequest newPermissionsRequest =
                    new Session.NewPermissionsRequest(MainWindow.s_activity,
                            PUBLISH_PERMISSIONS).setDefaultAudience(SessionDefaultAudience.FRIENDS);

            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }

    //---------------------------------------------------------------------------------------------

    public static void publishToFeed(final String _msg) {
        // OK so post on wall...
        elLog("publishToFeed: " + _msg);
        // Needs open() to have set s_this and an active session to exist; without either, nothing
        // is posted and the message is dropped.
        if (s_this != null) {
            Session session = Session.getActiveSession();

            if (session != null) {

                session.getPermissions();

                // The branch is chosen from the live session permissions, not from the cached
                // m_hasPublishPermission flag.
                if (!s_this.hasPublishPermission()) {
                    elLog("publishToFeed: Has no publish perms.  Asking for them...");
                    // Remember the message so it is posted once the permission is granted
                    s_postToFeedMsg = _msg;
                    s_this.requestPublishPermissions();
                } else {
                    elLog("publishToFeed: Has publish perms.");
                    Bundle params = new Bundle();
                    // The message goes out as the description of a fixed link.
                    params.putString("description", _msg);
                    params.putString("link", "https://fanpage.example/game");

                    // Errors become result codes: a permission-category error gives
                    // RESULT_NoPublishPermission and any other error gives RESULT_Failed; success
                    // leaves m_result unchanged.
                    Request.Callback callback = new Request.Callback() {
                        public void onCompleted(Response response) {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                elLog("Error during postToFeed(): '" + error.getErrorMessage() + "'");
                                if (error.getCategory() == FacebookRequestError.Category.PERMISSION) {
                                    s_this.setResult(RESULT_NoPublishPermission);
                                } else {
                                    s_this.setResult(RESULT_Failed);
                                }
                            } else {
                                elLog("postToFeed() succeeded.");
                            }
                        }
                    };

                    // POSTs to the user's feed edge with the bundled parameters, using the current
                    // session's token.
                    final Request request = new Request(session, "me/feed", params, HttpMethod.POST, callback);

                    // Android's AsyncTask is meant to be created and executed on the UI thread, so
                    // the task is started inside runOnUiThread.
                    MainWindow.s_activity.runOnUiThread(new Runnable() {
                        public void run() {
                            RequestAsyncTask task = new RequestAsyncTask(request);
                            task.execute();
                        }
                    });


                }
            }
        } else {
            elLog("[publish] No activity active");
        }

    }

    //---------------------------------------------------------------------------------------------

    public void open() {
        Session session = null;

        elLog("open:Call");
        // Registers this instance as the one read by the static methods and the status callback;
        // this must happen before any other call that uses s_this.
        s_this = this;
        session = Session.getActiveSession();

        // Reuses a session restored by onCreate and creates a new one only when none is active.
        if (session == null) {
            session = new Session(MainWindow.s_activity);
            Session.setActiveSession(session);
        }
        // With allowLoginUI false, the SDK opens the session only from a cached token and shows no
        // login screen.
        Session.openActiveSession(MainWindow.s_activity, false, statusCallback);


    }

    //---------------------------------------------------------------------------------------------

    public void close() {
        elLog("close:Call");
        Session session = Session.getActiveSession();
        if (session != null) {
            // Unlike logout(), this closes without clearing the token. It also unsets the active
            // session, so later calls find none until open() runs again.
            session.close();
            Session.setActiveSession(null);
        }
    }

    //---------------------------------------------------------------------------------------------

    public void login() {

        elLog("login:Called");
        Session session = Session.getActiveSession();
        // Requires an active session from open(); a session that is already open is left as it is
        // and nothing happens.
        if (session == null) {
            elLog("login: Invalid state!");
        } else if (!session.isOpened()) {
            // Need to login (and get per permissions at same time).
            elLog("login: Requesting login");
            // Flag for MainWindow; setLoggedIn clears it when the callback reports back.
            MainWindow.s_activity.m_goingToFaceBook = true;
            // allowLoginUI true lets the SDK show its login screen. The result comes back through
            // onActivityResult and then the status callback.
            Session.openActiveSession(MainWindow.s_activity, true, statusCallback);
        }

    }

    //---------------------------------------------------------------------------------------------

    private boolean hasPublishPermission() {
        // Reads the live session permissions on every call; returns false when no session is
        // active.
        boolean res = false;
        Session session = Session.getActiveSession();
        if (session != null) {
            List<String> perms = session.getPermissions();
            if (perms.contains("publish_actions")) {
                res = true;
            }
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------

    public void setLoggedIn(boolean _loggedIn) {
        elLog("setLoggedIn: " + _loggedIn);

        // Also clears MainWindow's going-to-Facebook flag, because each end state the callback
        // handles passes through here.
        m_isLoggedIn = _loggedIn;
        MainWindow.s_activity.m_goingToFaceBook = false;
    }

    //---------------------------------------------------------------------------------------------

    public void setResult(int _result) {
        // Stores one of the RESULT_* codes that didLoginFail and isSessionDisabled read.
        m_result = _result;
    }

    //---------------------------------------------------------------------------------------------

    public void setHasPublishPermission(boolean _hasPerm) {
        // Reposts only when the permission changes from absent to granted and a non-empty message
        // is parked. For example, publishToFeed("hi") without the permission parks "hi"; a later
        // callback passes true while the flag is still false, and the queued runnable posts "hi"
        // and then clears it.
        if (_hasPerm) {
            if (!m_hasPublishPermission && s_postToFeedMsg != null && s_postToFeedMsg.length() > 0) {
                // Queued on the UI thread. publishToFeed rechecks the session's permissions
                // itself, and the message is cleared only after that call returns.
                MainWindow.s_activity.runOnUiThread(new Runnable() {
                    public void run() {
                        FacebookActivity.publishToFeed(s_postToFeedMsg);
                        s_postToFeedMsg = null;
                    }
                });
            }
        }
        // Recorded after the check above so that the comparison sees the previous value.
        m_hasPublishPermission = _hasPerm;
    }

    //---------------------------------------------------------------------------------------------

    public void setUserInfo(String _id,
                            String _fullName,
                            String _firstName,
                            String _lastName,
                            String _gender) {
        // Filled by the profile callback. Values are stored as received, including empty strings
        // that optString returns for absent fields.
        m_userId = _id;
        m_fullName = _fullName;
        m_firstName = _firstName;
        m_lastName = _lastName;
        m_gender = _gender;
    }

    //---------------------------------------------------------------------------------------------

    static public void onSaveInstanceState(Bundle _state) {
        // Pairs with onCreate: the session saved into the Bundle here is restored there when the
        // activity is recreated.
        Session session = Session.getActiveSession();

        if (session != null) {
            elLog("Saving session to bundle.");
            Session.saveSession(session, _state);
        }
    }

    //---------------------------------------------------------------------------------------------

    static public void onCreate(Bundle _state) {
        // A null Bundle means a fresh start, so nothing is restored and open() creates the session
        // later.
        if (_state != null) {
            Session session = Session.restoreSession(MainWindow.s_activity, null, null, _state);
            // A null result leaves the current active session unchanged.
            if (session != null) {
                elLog("Restored session from bundle, state: " + session.getState());
                Session.setActiveSession(session);
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    private static void elLog(String _text) {
        // All logging in this class goes to the debug level under the Facebook tag.
        Log.d("Facebook", _text);
    }

    /**
     * Receives each session state change from the SDK and turns it into the shared instance's
     * state: first the publish permission, then the result code and logged-in flag, chosen by the
     * exception or the session state.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        /**
         * Prevents a second profile request from starting while one is in flight; it is cleared
         * when the profile response arrives.
         */
        private boolean m_fetchingUserData = false;

        @Override
        public void
        call(
                Session _session,
                SessionState _state,
                Exception _exception) {
            // Reports to s_this rather than the enclosing instance, so results land on whichever
            // instance last called open().
            FacebookActivity parentObject = s_this;
            elLog("SESSION STATE CHANGE CALLBACK! State = " + _state
                    + ", perms = " + _session.getPermissions());

            // Check permissions...
            {
                boolean hasPublishPerm = false;

                if (_session != null) {
                    List<String> perms = _session.getPermissions();
                    if (perms.contains("publish_actions")) {
                        hasPublishPerm = true;
                    }
                }
                // Runs on every state change, before the exception check, so a grant that arrives
                // with any state can trigger the parked feed post.
                parentObject.setHasPublishPermission(hasPublishPerm);
            }

            // An exception takes precedence over the session state: cancellation gives
            // RESULT_Cancelled, any other error gives RESULT_Failed, and in both cases the user is
            // marked logged out.
            if (_exception != null) {
                elLog("State change callback got exception: " + _exception.toString());
                if (_exception instanceof FacebookOperationCanceledException) {
                    parentObject.setResult(RESULT_Cancelled);
                } else {
                    parentObject.setResult(RESULT_Failed);
                }
                parentObject.setLoggedIn(false);
            } else if (_session.getState().equals(SessionState.OPENED)
                    && !m_fetchingUserData) {
                m_fetchingUserData = true;
                elLog("State = opened; requesting read permissions...");
                // Make sure it has the necessary permissions.
                if (!_session.getPermissions().contains("basic_info")) {
                    // The read permission is asked for only when missing; the user data is
                    // requested on every open.
                    Session.NewPermissionsRequest newPermissionsRequest =
                            new Session.NewPermissionsRequest(MainWindow.s_activity,
                                    BASIC_PERMISSIONS);

                    _session
                            .requestNewReadPermissions(
                                    newPermissionsRequest);
                }

                // The profile callback stores the user fields and sets RESULT_Ok, or sets
                // RESULT_Failed when no user came back.
                Request getMe = Request.newMeRequest(_session, new Request.GraphUserCallback() {
                    public void onCompleted(GraphUser _user, Response _response) {
                        elLog("Got user data");

                        FacebookActivity parentObject = s_this;

                        if (_user != null) {
                            // The id and gender are read from the raw JSON with optString, which
                            // yields an empty string when a key is missing.
                            JSONObject resObj = _response.getGraphObject().getInnerJSONObject();
                            String id = resObj.optString("id");
                            String name = _user.getName();
                            String first = _user.getFirstName();
                            String last = _user.getLastName();
                            String gender = resObj.optString("gender");

                            elLog("id = '" + id + "', name='" + name +
                                    "' ('" + first + "' + '" + last + "'), gender = '" + gender + "'");
                            parentObject.setUserInfo(id, name, first, last, gender);
                            parentObject.setResult(RESULT_Ok);
                        } else {
                            elLog("User is null!");
                            parentObject.setResult(RESULT_Failed);
                        }
                        // Cleared when the response arrives, so that a later OPENED notification
                        // can start another fetch.
                        m_fetchingUserData = false;

                        // We always update (we did get an answer):
                        parentObject.setLoggedIn(true);
                    }
                });
                elLog("Requesting user data (async)...");
                getMe.executeAsync();
            } else if (_session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)) {
                parentObject.setResult(RESULT_Failed);
                parentObject.setLoggedIn(false);
            } else if (_session.getState().equals(SessionState.CLOSED)) {
                parentObject.setLoggedIn(false);
            } else {
                // Reached for other states, and also for OPENED while a profile fetch is already
                // running; nothing changes.
                elLog("SessionStatusCallbacl: Unknown");
            }
        }
    }
}
