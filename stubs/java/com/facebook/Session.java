// Stand-in for the Facebook SDK's Session, whose SDK no registry here serves and whose login
// server can't be reached. It keeps one active session and a token cache in the app's shared
// preferences. Its login and permission screen is a stand-in started for result: the answer
// (RESULT_OK) carries the account, as extras named by ACCOUNT_FIELDS, and grants what was asked.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Session {
    /** The stand-in login and permission screen, started for result with REQUEST_CODE. */
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String[] ACCOUNT_FIELDS = {"id", "name", "first_name", "last_name", "gender"};
    public static final int REQUEST_CODE = 0xFB;

    private static final String CACHE = "com.facebook.stand_in.TokenCache";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_STATE = "com.facebook.stand_in.Session.state";
    private static final String KEY_ACCOUNT = "com.facebook.stand_in.Session.account";
    private static final String KEY_PERMISSIONS_GRANTED = "com.facebook.stand_in.Session.permissions";
    private static final String KEY_PERMISSIONS_ASKED = "com.facebook.stand_in.Session.asked";

    private static Session s_activeSession = null;

    private final SharedPreferences m_cache;
    private final List<StatusCallback> m_callbacks = new ArrayList<StatusCallback>();
    private SessionState m_state = SessionState.CREATED;
    // The signed-in account's profile, by the names in ACCOUNT_FIELDS; null before login
    HashMap<String, String> m_account = null;
    private ArrayList<String> m_permissions = new ArrayList<String>();
    // What the screen now up was asked for; null when no screen is up
    private ArrayList<String> m_asked = null;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final Activity m_activity;
        final List<String> m_permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            m_activity = activity;
            m_permissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }
    }

    /** A new session, loaded from the token cache when it holds a token. */
    public Session(Context context) {
        m_cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        if (m_cache.contains(ACCOUNT_FIELDS[0])) {
            m_account = new HashMap<String, String>();
            for (String field : ACCOUNT_FIELDS) {
                m_account.put(field, m_cache.getString(field, ""));
            }
            String permissions = m_cache.getString(KEY_PERMISSIONS, "");
            if (permissions.length() > 0) {
                m_permissions.addAll(Arrays.asList(TextUtils.split(permissions, ",")));
            }
            m_state = SessionState.CREATED_TOKEN_LOADED;
        }
    }

    public static Session getActiveSession() {
        return s_activeSession;
    }

    public static void setActiveSession(Session session) {
        s_activeSession = session;
    }

    /**
     * Opens a new active session from the token cache; with nothing cached it shows the login
     * screen when allowLoginUI is set, and otherwise opens nothing and returns null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        boolean cached = session.m_state == SessionState.CREATED_TOKEN_LOADED;
        if (!cached && !allowLoginUI) {
            return null;
        }
        setActiveSession(session);
        session.m_callbacks.add(callback);
        session.changeState(SessionState.OPENING, null);
        if (cached) {
            session.changeState(SessionState.OPENED, null);
        } else {
            session.showScreen(activity, new ArrayList<String>());
        }
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putString(KEY_STATE, session.m_state.name());
        bundle.putSerializable(KEY_ACCOUNT, session.m_account);
        bundle.putStringArrayList(KEY_PERMISSIONS_GRANTED, session.m_permissions);
        bundle.putStringArrayList(KEY_PERMISSIONS_ASKED, session.m_asked);
    }

    /** The session that saveSession put in the bundle, or null when it holds none. */
    @SuppressWarnings("unchecked")
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
                                         Bundle bundle) {
        if (!bundle.containsKey(KEY_STATE)) {
            return null;
        }
        Session session = new Session(context);
        session.m_state = SessionState.valueOf(bundle.getString(KEY_STATE));
        session.m_account = (HashMap<String, String>) bundle.getSerializable(KEY_ACCOUNT);
        session.m_permissions = bundle.getStringArrayList(KEY_PERMISSIONS_GRANTED);
        session.m_asked = bundle.getStringArrayList(KEY_PERMISSIONS_ASKED);
        if (callback != null) {
            session.m_callbacks.add(callback);
        }
        return session;
    }

    public SessionState getState() {
        return m_state;
    }

    public boolean isOpened() {
        return m_state == SessionState.OPENED || m_state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public List<String> getPermissions() {
        return m_permissions;
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        showScreen(request.m_activity, request.m_permissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        showScreen(request.m_activity, request.m_permissions);
    }

    /** Takes the login or permission screen's answer; false for any other result. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || m_asked == null) {
            return false;
        }
        List<String> asked = m_asked;
        m_asked = null;
        if (resultCode != Activity.RESULT_OK) {
            changeState(isOpened() ? m_state : SessionState.CLOSED_LOGIN_FAILED,
                    new FacebookOperationCanceledException("The user cancelled."));
            return true;
        }
        boolean login = !isOpened();
        if (login) {
            m_account = new HashMap<String, String>();
            for (String field : ACCOUNT_FIELDS) {
                m_account.put(field, data.getStringExtra(field));
            }
        }
        for (String permission : asked) {
            if (!m_permissions.contains(permission)) {
                m_permissions.add(permission);
            }
        }
        SharedPreferences.Editor cache = m_cache.edit();
        for (String field : ACCOUNT_FIELDS) {
            cache.putString(field, m_account.get(field));
        }
        cache.putString(KEY_PERMISSIONS, TextUtils.join(",", m_permissions)).apply();
        changeState(login ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
        return true;
    }

    /** Closes the session and keeps the token cache, so that the next session opens from it. */
    public void close() {
        changeState(SessionState.CLOSED, null);
    }

    public void closeAndClearTokenInformation() {
        m_cache.edit().clear().apply();
        close();
    }

    private void showScreen(Activity activity, List<String> permissions) {
        m_asked = new ArrayList<String>(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, m_asked),
                REQUEST_CODE);
    }

    private void changeState(SessionState state, Exception exception) {
        m_state = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(m_callbacks)) {
            callback.call(this, state, exception);
        }
    }
}
