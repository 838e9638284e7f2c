// Stand-in for the Facebook SDK: a Graph API user profile.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getName() {
        return getInnerJSONObject().optString("name");
    }

    public String getFirstName() {
        return getInnerJSONObject().optString("first_name");
    }

    public String getLastName() {
        return getInnerJSONObject().optString("last_name");
    }
}
