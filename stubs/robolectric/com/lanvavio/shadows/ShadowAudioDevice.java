// Stand-in for the audio device under Robolectric, whose AudioTrack has no native side: the track
// plays at the rate that it was created with, or the one last set, and its playback head moves
// with Robolectric's clock. As on a device, flush empties only a stream's buffer, and a static
// track's head goes back to the loop start at the loop end, as often as the loop count (-1: always).
package com.lanvavio.shadows;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@Implements(AudioTrack.class)
public class ShadowAudioDevice extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private int playbackRate = 0;
    private long playingSince = -1;
    private double framesPlayed = 0;
    private int loopStart = 0;
    private int loopEnd = 0;
    private int loopCount = 0;

    @Implementation
    protected int native_get_playback_rate() {
        return playbackRate > 0 ? playbackRate : track.getSampleRate();
    }

    @Implementation
    protected int native_set_playback_rate(int rate) {
        boolean playing = playingSince >= 0;
        holdHead();
        playbackRate = rate;
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
        }
        return AudioTrack.SUCCESS;
    }

    @Override
    @Implementation
    protected void play() {
        super.play();
        playingSince = SystemClock.uptimeMillis();
    }

    @Implementation
    protected int native_set_loop(int start, int end, int count) {
        loopStart = start;
        loopEnd = end;
        loopCount = count;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected void native_pause() {
        holdHead();
    }

    @Implementation
    protected void native_stop() {
        holdHead();
        framesPlayed = 0;
    }

    @Override
    @Implementation
    protected void flush() {
        if (ReflectionHelpers.<Integer>getField(track, "mDataLoadMode") == AudioTrack.MODE_STREAM) {
            super.flush();
        }
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        double played = framesPlayed();
        if (loopCount != 0 && played >= loopEnd) {
            double length = loopEnd - loopStart;
            double past = played - loopEnd;
            played = loopCount < 0 || past < loopCount * length ? loopStart + past % length : played - loopCount * length;
        }
        return (int) Math.min(played, super.getPlaybackHeadPosition());
    }

    private double framesPlayed() {
        double played = framesPlayed;
        if (playingSince >= 0) {
            played += (SystemClock.uptimeMillis() - playingSince) * native_get_playback_rate() / 1000.0;
        }
        return played;
    }

    private void holdHead() {
        framesPlayed = framesPlayed();
        playingSince = -1;
    }
}
