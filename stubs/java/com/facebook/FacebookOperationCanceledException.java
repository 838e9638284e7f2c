// Stand-in for the Facebook SDK: the user cancelled the login or permission screen.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
