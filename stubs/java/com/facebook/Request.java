// Stand-in for the Facebook SDK's Request and for the Graph API, which can't be reached. It
// answers "me" with the signed-in account's profile, and keeps what a POST to "me/feed" posts in
// that account's feed, in memory, when publish_actions is granted.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
    // The stand-in Graph API's feeds: what was posted, by account id
    private static final Map<String, List<String>> s_feeds = new HashMap<String, List<String>>();

    private final Session m_session;
    private final String m_graphPath;
    private final Bundle m_parameters;
    private final HttpMethod m_httpMethod;
    private final Callback m_callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        m_session = session;
        m_graphPath = graphPath;
        m_parameters = parameters;
        m_httpMethod = httpMethod;
        m_callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                GraphObject me = response.getGraphObject();
                callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
            }
        });
    }

    /** The posts in an account's feed, oldest first. */
    public static List<String> getFeed(String accountId) {
        List<String> feed = s_feeds.get(accountId);
        return feed == null ? new ArrayList<String>() : feed;
    }

    public RequestAsyncTask executeAsync() {
        // The Facebook SDK runs the request on a background thread. Here it runs on the main
        // looper, so a test must idle that looper before the callback fires.
        return new RequestAsyncTask(this).execute();
    }

    void complete() {
        Response response = answer();
        if (m_callback != null) {
            m_callback.onCompleted(response);
        }
    }

    private Response answer() {
        if (m_session == null || !m_session.isOpened()) {
            return error(FacebookRequestError.Category.OTHER, "No open session.");
        }
        String accountId = m_session.m_account.get("id");
        if (m_httpMethod == HttpMethod.GET && m_graphPath.equals("me")) {
            return new Response(new GraphObject(new JSONObject(m_session.m_account)), null);
        }
        if (m_httpMethod == HttpMethod.POST && m_graphPath.equals("me/feed")) {
            if (!m_session.getPermissions().contains("publish_actions")) {
                return error(FacebookRequestError.Category.PERMISSION, "publish_actions is not granted.");
            }
            if (!s_feeds.containsKey(accountId)) {
                s_feeds.put(accountId, new ArrayList<String>());
            }
            // Only the "description" parameter is kept. The Graph API stores a feed post with all
            // of the fields it is given.
            s_feeds.get(accountId).add(m_parameters.getString("description"));
            return new Response(new GraphObject(new JSONObject()), null);
        }
        return error(FacebookRequestError.Category.OTHER, "Unknown request: " + m_httpMethod + " " + m_graphPath);
    }

    private static Response error(FacebookRequestError.Category category, String message) {
        return new Response(null, new FacebookRequestError(category, message));
    }
}
