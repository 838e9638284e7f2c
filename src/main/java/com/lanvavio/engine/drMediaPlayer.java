/*
 * Wraps one Android MediaPlayer for music playback, with its logging gated by a static verbose
 * flag. open() must run first: it creates the player once, routes the player's error, completion
 * and prepared callbacks back to this object and keeps the activity's asset manager, while close()
 * releases both. prepare() loads a track synchronously, preferring a file on external storage and
 * falling back to the packaged asset, and play, pause, stop, loop and setVolume then act on that
 * track. The control methods check that a player exists and catch exceptions, logging them instead
 * of throwing, so failures show up only in the log.
 */
package com.lanvavio.engine;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import java.io.File;

// Notification Interface
public class drMediaPlayer implements
	MediaPlayer.OnErrorListener,
	MediaPlayer.OnCompletionListener,
 	MediaPlayer.OnPreparedListener
{
	// Variables
	private MediaPlayer m_mediaPlayer;
	/**
	 * Static, so it is shared by every instance; false silences elLog, while elError still logs.
	 */
	private static boolean s_verbose = false;
	/**
	 * Set by open() and cleared by close(); prepare() loads nothing while this is null.
	 */
	private AssetManager m_assetMgr;

	public void open(Activity _activityApp)
	{
		elLog("drMediaPlayer::open()");
		// Repeated open() calls keep the existing player and only refresh the asset manager.
		if (m_mediaPlayer == null)
		{
			try
			{
				m_mediaPlayer = new MediaPlayer();
				m_mediaPlayer.setOnErrorListener(this);
				m_mediaPlayer.setOnCompletionListener(this);
				m_mediaPlayer.setOnPreparedListener(this);

			    m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			catch (Exception e)
			{
				elError("drMediaPlayer::open() Exception: " + e.getMessage());
			}
		}

		// Retrieve the asset manager root
		m_assetMgr = _activityApp.getAssets();
	}

	public void close()
	{
		elLog("drMediaPlayer::close()");
		if (m_mediaPlayer != null)
		{
			try
			{
				m_mediaPlayer.release();
			}
			catch (Exception e)
			{
				elError("drMediaPlayer::close() Exception: " + e.getMessage());
			}
			// Cleared even when release() threw, so later calls report that no player exists
			// instead of touching a released one.
			m_mediaPlayer = null;
		}

		m_assetMgr = null;
	}

	public void prepare(String _path)
	{
		elLog("drMediaPlayer::prepare() _path: " + _path);
		if (m_mediaPlayer != null)
		{
			if (m_mediaPlayer.isPlaying())
			{
				elLog("WARNING: drMediaPlayer::prepare() Currently playing, stopping...");
				m_mediaPlayer.stop();
			}

			try
			{
				if (m_assetMgr != null)
				{
					// Returns the player to idle so setDataSource is accepted whatever state the
					// previous track left it in, including stopped.
					m_mediaPlayer.reset();

					// A file on external storage takes precedence over the packaged asset
					File sdCard =  Environment.getExternalStorageDirectory();
					// For example, _path "music/a.ogg" is looked up as "<external
					// root>/thw/music/a.ogg"; the same relative path is used as the asset name
					// otherwise.
					String filePath = sdCard.getAbsolutePath() + "/thw/" + _path;
					File localFile = new File(filePath);

					if (localFile.exists())
					{
						elLog("Java:drMediaPlayer::prepare: LOCAL FILE:" + filePath);

						m_mediaPlayer.setDataSource (filePath);
					}
					else
					{
						elLog("Java:drMediaPlayer::prepare: VFS FILE:" + _path);

						AssetFileDescriptor afd = m_assetMgr.openFd(_path);

						m_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						// The player no longer needs this descriptor once setDataSource has
						// returned.
						afd.close();
					}

					// Blocking prepare, so the track is ready to start as soon as this returns.
					m_mediaPlayer.prepare();
				}
				else
				{
					elError("drMediaPlayer::prepare() Asset Manager has not been supplied!");
				}
			}
			catch (Exception e)
			{
				elError("drMediaPlayer::prepare() Exception: " + e.getMessage());
			}
		}
		else
		{
			elError("drMediaPlayer::prepare() Media player has not been created!");
		}
	}

	public void loop(boolean _bLoop)
	{
		elLog("drMediaPlayer::loop() _bLoop: " + _bLoop);
		if (m_mediaPlayer != null)
		{
			try
			{
				m_mediaPlayer.setLooping(_bLoop);
			}
			catch (Exception e)
			{
				elError("drMediaPlayer::loop() Exception: " + e.getMessage());
			}
		}
		else
		{
			elError("drMediaPlayer::loop() Media player has not been created!");
		}
	}

	public void play(boolean _bLoop)
	{
		elLog("drMediaPlayer::play() _bLoop: " + _bLoop);
		if (m_mediaPlayer != null)
		{
			// When already playing, the call does nothing, so the looping flag is not changed
			// either; use loop() for that.
			if (!m_mediaPlayer.isPlaying())
			{
				try
				{
					m_mediaPlayer.start();
					m_mediaPlayer.setLooping(_bLoop);
				}
				catch (Exception e)
				{
					elError("drMediaPlayer::play() Exception: " + e.getMessage());
				}
			}
		}
		else
		{
			elError("drMediaPlayer::play() Media player has not been created!");
		}
	}

	public void pause()
	{
		elLog("drMediaPlayer::pause()");
		if (m_mediaPlayer != null)
		{
			try
			{
				if (m_mediaPlayer.isPlaying())
				{
					m_mediaPlayer.pause();
				}
			}
			catch (Exception e)
			{
				elError("drMediaPlayer::pause() Exception: " + e.getMessage());
			}
		}
		else
		{
			elError("drMediaPlayer::pause() Media player has not been created!");
		}
	}

	public void stop()
	{
		elLog("drMediaPlayer::stop()");
		if (m_mediaPlayer != null)
		{
			try
			{
				// Only a playing track is stopped; a paused one stays paused. A stopped player
				// must go through prepare() again before play().
				if (m_mediaPlayer.isPlaying())
				{
					m_mediaPlayer.seekTo(0);
					m_mediaPlayer.stop();
				}
			}
			catch (Exception e)
			{
				elError("drMediaPlayer::stop() Exception: " + e.getMessage());
			}
		}
		else
		{
			elError("drMediaPlayer::stop() Media player has not been created!");
		}
	}

	public boolean isPlaying()
	{
		if (m_mediaPlayer != null)
		{
			try
			{
				return m_mediaPlayer.isPlaying();
			}
			catch (Exception e)
			{
				elError("drMediaPlayer::isPlaying() Exception: " + e.getMessage());
			}
		}
		else
		{
			elError("drMediaPlayer::isPlaying() Media player has not been created!");
		}

		// Reached both when no player exists and when the query threw.
		return false;
	}

	public void setVolume(float _left, float _right)
	{
		elLog("drMediaPlayer::setVolume() _left: " + _left + " right: " + _right);
		if (m_mediaPlayer != null)
		{
			try
			{
				m_mediaPlayer.setVolume(_left, _right);
			}
			catch (Exception e)
			{
				elError("drMediaPlayer::setVolume() Exception: " + e.getMessage());
			}
		}
		else
		{
			elError("drMediaPlayer::isPlaying() Media player has not been created!");
		}
	}

	public void reset()
	{
		if (m_mediaPlayer != null)
		{
			try
			{
				m_mediaPlayer.reset();
			}
			catch (Exception e)
			{
				elError("drMediaPlayer::reset() Exception: " + e.getMessage());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		elError("drMediaPlayer::onError() what: " + what + " extra: " + extra);
		boolean success = false;
		// An error from any other player skips the reset and leads to close() below.
		if (mp == m_mediaPlayer)
		{
			if (m_mediaPlayer != null)
			{
				try
				{
					m_mediaPlayer.reset();
					success = true;
				}
				catch (Exception e)
				{
					elError("drMediaPlayer::onError() Exception: " + e.getMessage());
					success = false;
				}
			}
		}

		// If the reset failed, both the player and the asset manager are dropped, so open() and
		// prepare() are needed before playback can resume.
		if (!success)
		{
			close();
		}

		// Tells MediaPlayer whether the error was handled; returning false makes it also call
		// onCompletion.
		return success;
	}

	/*
	 * (non-Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		elLog("drMediaPlayer::onPrepared()");
	}

	/*
	 * (non-Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		elLog("drMediaPlayer::onCompletion()");
	}

    public void elLog(String _text)
    {
    	if (s_verbose)
			Log.d("elLog", _text);
    }

    public void elError(String _text)
    {
        // Always logs, whatever s_verbose says, under the same tag as elLog.
        Log.d("elLog", "ERROR: " + _text);
    }

	// Java Test Call
	// ==============
	public void callMeFromCplusplus()
	{
		// Touches no state; it only logs a fixed message under its own tag.
		Log.d("MP:", "drMediaPlayer::callMeFromCplusplus() has been called!");
	}
}
