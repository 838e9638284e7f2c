/*
 * Launches MainWindow and checks the build values read from its manifest, that the download screen
 * is the first activity it starts, and that the volume keys step the music volume. The launch and
 * nextStarted helpers are shared by the other MainWindow test classes.
 */
package com.lanvavio.solarflux.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    /**
     * Starts the window as the launcher would and runs it through setup to the resumed state.
     */
    static MainWindow launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainWindow.class, launcher).setup().get();
    }

    /** The next activity that the given one started of the given class; the others are passed over. */
    static Intent nextStarted(Activity starter, Class<?> started) {
        Intent intent;
        // Drains the started-activity queue in order; if no start of that class is queued,
        // getNextStartedActivity returns null and the loop fails with a NullPointerException.
        do {
            intent = shadowOf(starter).getNextStartedActivity();
        } while (!started.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void launchReadsTheManifestAndStartsTheDownloadScreen() {
        MainWindow main = launch();
        assertTrue(MainWindow.isOBBBuild());
        assertTrue(MainWindow.isFullBuild());
        assertEquals(1, MainWindow.getOBBVersionCode());
        assertEquals(1024, MainWindow.getOBBFileLength());
        assertEquals(1, MainWindow.getTextureType());
        assertFalse(MainWindow.isPhoneBuild());
        assertEquals(1, main.getVersionCode());
        // No expansion file exists in the test's storage, so MainWindow starts the download screen
        // first.
        assertEquals(ObbActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void volumeKeysChangeTheMusicVolume() {
        MainWindow main = launch();
        main.m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Each key moves the volume one step, from 5 to 6 and back, and reports itself handled;
        // other keys are not handled.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertEquals(6, main.m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        assertEquals(5, main.m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_A, null));
    }
}
