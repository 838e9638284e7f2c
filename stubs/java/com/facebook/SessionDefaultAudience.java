// Stand-in for the Facebook SDK: who sees what the app posts.
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
