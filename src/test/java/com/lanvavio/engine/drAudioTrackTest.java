/*
 * Exercises drAudioTrack under Robolectric: opening tracks in several formats, writing data, the
 * play, pause and stop states, looping, pitch, reverb and the codes returned for refused writes.
 * Playback time passes only when the main looper is idled. Errors are read back from the log
 * rather than from return values, so some checks depend on how many error lines have been logged
 * so far.
 */
package com.lanvavio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class drAudioTrackTest {
    /**
     * 8000 bytes fill one static buffer in the 44.1 kHz stereo 16-bit tests: 8000 / 4 bytes per
     * frame = 2000 frames.
     */
    private static final byte[] DATA = new byte[8000];

    /**
     * Moves the main looper's clock forward by virtual time and runs what falls due; this is what
     * lets a static track reach its end and stop.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Rebuilt from ShadowLog on each call, so the list holds every error since the log was last
     * cleared: debug-level lines under the elLog tag that start with the error prefix.
     */
    private static List<String> errors() {
        List<String> errors = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("elLog")) {
            if (item.type == Log.DEBUG && item.msg.startsWith("ERROR: ")) {
                errors.add(item.msg);
            }
        }
        return errors;
    }

    @Test
    public void staticTrackPlaysPausesStopsAndReplays() {
        drAudioTrack track = new drAudioTrack();
        assertTrue(track.open(44100, 2, 16, 8000, false, false));
        assertEquals(8000, track.writeToBuffer(DATA, 8000));
        track.setVolume(0.5f, 0.5f);
        track.play();
        assertTrue(track.isPlaying());
        track.pause();
        assertTrue(track.isPaused());
        track.stop();
        assertTrue(track.isStopped());

        track.play();
        assertTrue(track.isPlaying());
        advance(100); // 2000 frames at 44.1 kHz last about 45 ms
        assertFalse(track.isPlaying());

        track.close();
        // A closed track ignores play and reports neither playing nor stopped, and a write gets
        // -99, the same code as a track that was never opened.
        track.play();
        assertFalse(track.isPlaying());
        assertFalse(track.isStopped());
        assertEquals(-99, track.writeToBuffer(DATA, 8000));
        assertEquals(0, track.getPlaybackRate());
    }

    @Test
    public void streamAcceptsWritesAndPlays() {
        drAudioTrack track = new drAudioTrack();
        assertTrue(track.open(22050, 1, 8, 1024, true, false));
        assertEquals(1024, track.writeToBuffer(DATA, 1024));
        track.play();
        // A stream is still playing a second after only 1024 bytes were written, so running out of
        // data does not end its playback.
        advance(1000);
        assertTrue(track.isPlaying());
    }

    @Test
    public void loopingStaticTrackKeepsPlayingUntilLoopingIsOff() {
        drAudioTrack track = new drAudioTrack();
        assertTrue(track.open(44100, 2, 16, 8000, false, true));
        track.writeToBuffer(DATA, 8000);
        track.setLooping(true);
        track.play();
        // 1000 ms is far past the 45 ms one pass takes, so the track is still playing only because
        // it loops.
        advance(1000);
        assertTrue(track.isPlaying());

        track.setLooping(false);
        track.stop();
        track.play();
        advance(100);
        assertFalse(track.isPlaying());
    }

    @Test
    public void pitchScalesTheBaseRateWithoutCompounding() {
        drAudioTrack track = new drAudioTrack();
        assertTrue(track.open(44100, 2, 16, 8000, false, false));
        assertEquals(44100, track.getPlaybackRate());
        track.writeToBuffer(DATA, 8000); // a static track takes a rate once it holds data
        // Pitch scales the base rate: 1.0 gives 44100 × 2 = 88200 and -1.0 gives 44100 / 2 =
        // 22050. Scaling the current rate instead would give 88200 / 2 = 44100.
        track.setPitch(1.0f);
        assertEquals(88200, track.getPlaybackRate());
        track.setPitch(-1.0f);
        assertEquals(22050, track.getPlaybackRate());
    }

    @Test
    public void reverbOnStreamAndStaticTrackWithItsRanges() {
        drAudioTrack stream = new drAudioTrack();
        assertTrue(stream.open(44100, 2, 16, 1024, true, false));
        stream.enableReverb(true);
        stream.setReverb(0.5f, 2.5f);
        assertEquals(new ArrayList<String>(), errors());

        // Intensity 1.5 is out of range, and fade times 0.05 and 25.0 fall on either side of the
        // accepted range, so each call logs one error, in call order.
        stream.setReverb(1.5f, 2.5f);
        stream.setReverb(0.5f, 0.05f);
        stream.setReverb(0.5f, 25.0f);
        assertEquals(3, errors().size());
        assertTrue(errors().get(0).contains("Intensity invalid"));
        assertTrue(errors().get(1).contains("Fade time invalid"));

        ShadowLog.clear();
        drAudioTrack sfx = new drAudioTrack();
        assertTrue(sfx.open(44100, 2, 16, 8000, false, false));
        sfx.enableReverb(true);
        // A static track has no reverb object before data is written, so this call logs an error;
        // after the write the same call succeeds and the count stays at 1.
        sfx.setReverb(0.5f, 2.5f);
        assertTrue(errors().get(0).contains("Reverb object is null"));
        sfx.writeToBuffer(DATA, 8000);
        sfx.setReverb(0.5f, 2.5f);
        assertEquals(1, errors().size());
    }

    @Test
    public void invalidFormatsAndWritesAreRefused() {
        drAudioTrack track = new drAudioTrack();
        // -99 means the track is not open; -98 means a size of zero or more than the array holds.
        // Three channels or 12-bit samples make open fail.
        assertEquals(-99, track.writeToBuffer(DATA, 100));
        assertFalse(track.open(44100, 3, 16, 8000, false, false));
        assertFalse(track.open(44100, 2, 12, 8000, false, false));
        assertTrue(track.open(44100, 2, 16, 8000, false, false));
        assertEquals(-98, track.writeToBuffer(DATA, 0));
        assertEquals(-98, track.writeToBuffer(DATA, DATA.length + 1));
    }
}
