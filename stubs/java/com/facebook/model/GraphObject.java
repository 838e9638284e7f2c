// Stand-in for the Facebook SDK: an object that the Graph API answered, as JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject m_json;

    public GraphObject(JSONObject json) {
        m_json = json;
    }

    public JSONObject getInnerJSONObject() {
        return m_json;
    }
}
