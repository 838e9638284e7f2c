// Stand-in for the Facebook SDK: the error that a Graph API request answered.
package com.facebook;

public class FacebookRequestError {
    public enum Category {
        PERMISSION,
        OTHER
    }

    private final Category m_category;
    private final String m_errorMessage;

    public FacebookRequestError(Category category, String errorMessage) {
        m_category = category;
        m_errorMessage = errorMessage;
    }

    public Category getCategory() {
        return m_category;
    }

    public String getErrorMessage() {
        return m_errorMessage;
    }
}
