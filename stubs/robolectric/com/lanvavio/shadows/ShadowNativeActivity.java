// Stand-in for the game's native engine under Robolectric. NativeActivity.onCreate loads the
// engine's native library, which can't be had here; this shadow runs only Activity.onCreate in its
// place, so that MainWindow's own onCreate runs whole.
package com.lanvavio.shadows;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        Shadow.directlyOn(realActivity, Activity.class, "onCreate", ClassParameter.from(Bundle.class, savedInstanceState));
    }
}
