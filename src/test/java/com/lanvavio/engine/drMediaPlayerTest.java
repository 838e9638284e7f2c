/*
 * Checks drMediaPlayer against Robolectric's media player shadow: a full open, prepare, play,
 * pause, stop, reset and close run that logs nothing, and the lines logged when calls come before
 * open or name a file that does not exist.
 */
package com.lanvavio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class drMediaPlayerTest {
    /**
     * Counts every elLog line at any level, not only errors.
     */
    private static int errorsLogged() {
        return ShadowLog.getLogsForTag("elLog").size();
    }

    @Test
    public void playsMusicFromExternalStorage() throws Exception {
        // prepare looks the name up in the thw folder of external storage, so the test creates
        // that file and registers a 60-second duration for its path with the shadow.
        File music = new File(Environment.getExternalStorageDirectory(), "thw/music.ogg");
        music.getParentFile().mkdirs();
        music.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        drMediaPlayer player = new drMediaPlayer();
        player.open(Robolectric.setupActivity(Activity.class));
        player.prepare("music.ogg");
        player.play(true);
        assertTrue(player.isPlaying());
        player.setVolume(0.5f, 0.5f);
        player.loop(false);
        player.pause();
        assertFalse(player.isPlaying());
        player.play(false);
        player.stop();
        assertFalse(player.isPlaying());
        player.reset();
        player.close();
        assertEquals(0, errorsLogged());
    }

    @Test
    public void missingAssetAndCallsBeforeOpenOnlyLog() {
        drMediaPlayer player = new drMediaPlayer();
        player.prepare("music.ogg");
        player.play(true);
        assertFalse(player.isPlaying());
        // The three calls made before open log three lines between them.
        assertEquals(3, errorsLogged());

        player.open(Robolectric.setupActivity(Activity.class));
        player.prepare("missing.ogg");
        // Index 3 is the first line logged after open, from preparing a file that is not there.
        assertTrue(ShadowLog.getLogsForTag("elLog").get(3).msg.contains("prepare() Exception"));
        assertFalse(player.isPlaying());
    }
}
