// Stand-in for the audio device under Robolectric, whose AudioTrack has no native side: the track
// plays at the rate that it was created with, or the one last set, and its playback head moves
// with Robolectric's clock. As on a device, flush empties only a stream's buffer.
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
        double played = framesPlayed;
        if (playingSince >= 0) {
            played += (SystemClock.uptimeMillis() - playingSince) * native_get_playback_rate() / 1000.0;
        }
        return (int) Math.min(played, super.getPlaybackHeadPosition());
    }

    private void holdHead() {
        framesPlayed = getPlaybackHeadPosition();
        playingSince = -1;
    }
}
