package com.lanvavio.engine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.EnvironmentalReverb;
import android.util.Log;

/**
 * Wraps one AudioTrack and an optional EnvironmentalReverb. open() must succeed before the other
 * methods do anything; after close(), or after an exception in play, pause or stop, calls that
 * check m_track do nothing.
 */
public class drAudioTrack implements AudioTrack.OnPlaybackPositionUpdateListener
{
    public drAudioTrack()
    {
    }

    public boolean open( int _rate, int _channels, int _bitDepth, int _buffSize, boolean _isStreaming, boolean _loop )
    {
	    elLog( "drAudioTrack::open() _rate: " + _rate + " _channels: " + _channels + " _bitDepth: " + _bitDepth + " _buffSizeBoost: " + _buffSize + " _isStreaming: " + _isStreaming + " _loop: " + _loop );

	    // m_wantsToLoop is set only here, while setLooping only sets m_isLooping, so a track
	    // opened without _loop never gets loop points.
	    m_wantsToLoop = _loop; // Save this so play does not loop when we don't want it to - ie for SFX
		m_loopPointSet = false;
	    
        int androidRate = AudioTrack.getNativeOutputSampleRate( AudioManager.STREAM_MUSIC );
	    if ( _rate != androidRate )
	    {
		    // A mismatch with the native rate is only reported, not converted
		    elLog( "WARNING: drAudioTrack::open() passed rate " + _rate + " does not match the native preference : " + androidRate );
	    }	    
	    
	    // Test channels and translate to Android specific define
	    int channelMask;
	    if ( _channels == 1 )
	    {
		    channelMask = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	    }
	    else if ( _channels == 2 )
	    {
		    channelMask = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	    }
	    else
	    {
		    elError( "drAudioTrack::open() Invalid channel count (mono / stereo) value: " + _channels );
		    return false;
	    }
	    
	    // Test bit depth and translate to Android specific define
	    int bitDepth;
	    if ( _bitDepth == 8 )
	    {
		    bitDepth = AudioFormat.ENCODING_PCM_8BIT;
	    }
	    else if ( _bitDepth == 16 )
	    {
		    bitDepth = AudioFormat.ENCODING_PCM_16BIT;
	    }
	    else
	    {
		    elError( "drAudioTrack::open() Invalid bit-depth value: " + _bitDepth );
		    return false;
	    }

	    m_isStreaming = _isStreaming;
	    
	    int mode;
		if ( m_isStreaming )
			mode = AudioTrack.MODE_STREAM;
		else
			mode = AudioTrack.MODE_STATIC;
	    
	    /*
	    If this is a streaming buffer, _buffSize is added to the minimum buffer size.
	    
	    If this is a static buffer, _buffSize is the byte size of the buffer.
	    */
	    int buffSize = _buffSize;
	    
	    if ( m_isStreaming )
	    {
		    // Query the minimum required size for a buffer to play cleanly
		    // on this device.
		    int minBuffSize = AudioTrack.getMinBufferSize( _rate, channelMask, bitDepth );
		    if ( minBuffSize <= 0 )
		    {
			    elError( "drAudioTrack::open() Failed to query the minimum buffer size! Code: " + minBuffSize );
			    return false;
		    }
		    
		    // Set the size of our buffer to accommodate the new one of the minimum required size
		    buffSize = ( minBuffSize + _buffSize );
	    }
	    
	    try
	    {
		   	// Create the actual object that will handle playback
	    	m_track = new AudioTrack( AudioManager.STREAM_MUSIC,
						    			_rate,
						    			channelMask,
						    			bitDepth,
						    			buffSize,
						    			mode );
	    }
	    catch( Exception e )
	    {
		    elError( "drAudioTrack::open() Failed to create audio track object! Exception: " + e.getMessage() );
		    return false;
	    }
		    
	    if ( !m_isStreaming )
	    {
		    // m_endFrame starts as a byte count and is turned into frames. For example, 8000 bytes
		    // of 16-bit stereo is 8000 / 2 / 2 = 2000 frames.
		    m_endFrame = buffSize;
		    
		    // Halve the frame count for each chanel in a stereo sample block
			if ( m_track.getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO )
				m_endFrame /= 2;

			// Halve the frame count for each byte in a 16-bit sample
			if ( m_track.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT )
				m_endFrame /= 2;
	    }
	    else
	    {
		    // We need to set the EndFrame high otherwise it will limit the streams
		    // ability to loop.
		    m_endFrame = Integer.MAX_VALUE;
	    }
	    
		// Streams create the reverb now; static tracks wait until data is written
	    m_reverbEnabled = false;
	    // This must come after m_track exists, because createReverb refuses to run without a
	    // track.
	    if ( m_isStreaming )
	    {
		    if ( !createReverb() )
		    {
			    // Failed to create the first instance - carry on anyway
		    }
	    }
	    
	    
	    // Stored once here as the base rate for setPitch, so pitch changes scale from this value
	    // and do not build on each other.
	    m_playbackRate = getPlaybackRate();
	    if ( m_playbackRate == 0 )
	    {
		    // Failed to query the playback rate - everythings broken
		    return false;
	    }
	    
	    // Reset our state monitoring tools
	    m_reloadStatic = false;
	    // Starting at -1, which no real state equals, makes the first logStateChanges call log
	    // both states.
	    m_state = -1;
	    m_playbackState = -1;
	    
		return true;
    }
    
    public void close()
    {
	    elLog( "drAudioTrack::close()" );
	    
	    // Destroy the Track
	    if ( m_track != null )
	    {
		    try
		    {
			    m_track.release();
		    }
		    catch( Exception e )
		    {
			    elError( "drAudioTrack::close() Exception: " + e.getMessage() );
		    }
		    finally
		    {
			    m_track = null;
		    }
	    }
	    
	    // Destroy the reverb
	    if ( m_reverb != null )
	    {
		    try
		    {
			    m_reverb.release();
		    }
		    catch( Exception e )
		    {
			    elError( "drAudioTrack::close() Exception: " + e.getMessage() );
		    }
		    finally
		    {
			    m_reverb = null;
		    }
	    }
    }
    
    /**
     * Returns false if there is no track, if a reverb already exists, or if any step fails. A
     * failure after construction leaves m_reverb set, so later calls do not create it again.
     */
    private boolean createReverb()
    {
	    elLog( "drAudioTrack::createReverb()" );
	    if ( m_track == null )
	    {
		    elError( "drAudioTrack::createReverb() audio track object is null." );
		    return false;
	    }
	    else if ( m_reverb != null )
	    {
		    elError( "drAudioTrack::createReverb() Sfx object already created." );
		    return false;
	    }
	    
	    // Session id 0 creates the reverb as an auxiliary effect on the output mix
	    int sessionId = 0;

	    try
	    {
		    // The first argument is the effect priority. The second is the session id.
		    m_reverb = new EnvironmentalReverb( 0, sessionId );
	    }
	    catch( Exception e )
	    {
		    elError( "drAudioTrack::createReverb() Create Exception: " + e.getMessage() );
		    return false;
	    }
	    
	    if ( m_reverb != null )
	    {
			try
			{
			    EnvironmentalReverb.Settings settings = m_reverb.getProperties();
			    // Android reverb units: levels in millibels, times in milliseconds, decayHFRatio
			    // in thousandths (640 is 0.64).
			    settings.decayHFRatio = 640;
			    settings.decayTime = 2310;
			    settings.density = 1000;
			    settings.diffusion = 1000;
			    settings.reflectionsDelay = 12;
			    settings.reflectionsLevel = -711;
			    settings.reverbDelay = 17;
			    settings.reverbLevel = 83;
			    settings.roomHFLevel = -300;
			    settings.roomLevel = -1000;
			    m_reverb.setProperties( settings );
			}
			catch( Exception e )
			{
				elError( "drAudioTrack::createReverb() Settings Exception: " + e.getMessage() );
				return false;
			}
			
			int result = m_track.attachAuxEffect( m_reverb.getId() );
			if ( result != AudioTrack.SUCCESS )
			{
				elError( "drAudioTrack::createReverb() attachAuxEffect() Code: " + result );
				return false;
			}
			
			// Full send level until setReverb changes it.
			result = m_track.setAuxEffectSendLevel( 1.0f );
			if ( result != AudioTrack.SUCCESS )
			{
				elError( "drAudioTrack::setReverb() Aux Level: Code: " + result );
				return false;
			}
			
			
			// The reverb starts in whatever state enableReverb last asked for, including a request
			// made before the reverb existed.
			result = m_reverb.setEnabled( m_reverbEnabled );
			if ( result != AudioTrack.SUCCESS)
			{
				elError( "drAudioTrack::createReverb() setEnabled() Code: " + result );
				return false;
			}
	    }
	    
	    return true;
    }
    
    // Enable or disable the effect on command - does nothing during stream
    public void enableReverb( boolean _enable )
    {
		elLog( "drAudioTrack::enableReverb() _enable: " + _enable );

	    // This is stored before any early return, so writeToBuffer can create the reverb later
	    // with the requested state.
	    m_reverbEnabled = _enable;
		
		if ( m_reverb == null )
		{
			if ( m_isStreaming )
			{
				// Stream creates the reverb when writing first
				elError( "drAudioTrack::enableReverb() Object is null.");
				return;
			}
			if ( m_track == null )
			{
				elError( "drAudioTrack::enableReverb() Track object is null." );
				return;
			}
			// A static track only becomes initialized once data has been written, so the reverb
			// waits for writeToBuffer.
			if ( m_track.getState() != AudioTrack.STATE_INITIALIZED )
			{
				// Reverb will be created later as soon as data is pushed
				elLog( "WARNING: drAudioTrack::enableReverb() Deferring until static data is written.");
				return;
			}
			
			// Create the reverb, assuming we have data to associate it with
			createReverb();
		}
		
	    try
	    {
			if ( _enable != m_reverb.getEnabled() )
			{
				int result = m_reverb.setEnabled( _enable );
				if ( result != AudioTrack.SUCCESS)
				{
					elError( "drAudioTrack::enableReverb() setEnabled() Code: " + result );
				}
			}
		}
		catch( Exception e )
		{
			elError( "drAudioTrack::enableReverb() Exception: " + e.getMessage() );
		}
    }
    
    // Allows a level of a reverb to send from an Aux track and set its duration
    public void setReverb( float _intensity, float _fadeTime )
    {
		elLog( "drAudioTrack::setReverb() _intensity: " + _intensity + " _fadeTime: " + _fadeTime );

		
		if ( m_reverb == null )
		{
			elError( "drAudioTrack::setReverb() Reverb object is null." );
			return;
		}
		if ( m_track == null )
		{
			elError( "drAudioTrack::setReverb() Track object is null." );
			return;
		}
		if ( _intensity < 0.0f || _intensity > 1.0f )
		{
			elError( "drAudioTrack::setReverb() Intensity invalid: " + _intensity );
			return;
		}
		// Range is 0.1 to 20 seconds; setReverb(0.5f, 2.5f) sets decayTime to 2500 ms.
		if ( _fadeTime < 0.1f || _fadeTime > 20.0f )
		{
			elError( "drAudioTrack::setReverb() Fade time invalid: " + _fadeTime );
			return;
		}

	    try
	    {
			// Set values associated with the active Reverb
			EnvironmentalReverb.Settings settings = m_reverb.getProperties();
			settings.decayTime = (int)(_fadeTime * 1000);
			m_reverb.setProperties( settings );
		}
		catch( Exception e )
		{
			elError( "drAudioTrack::setReverb() Settings Exception: " + e.getMessage() );
		}
		
		// Set values associated with the Aux output from the AudioTrack
		int result = m_track.setAuxEffectSendLevel( _intensity );
		if ( result != AudioTrack.SUCCESS )
		{
			elError( "drAudioTrack::setReverb() Aux Level: Code: " + result );
		}
    }    
    
    public void play()
    {
		elLog( "drAudioTrack::play()" );
		try
		{
		    if ( m_track != null )
		    {
			    // Set by stop and resetPlayBackHeadPos for static tracks. Reloading the static
			    // data rewinds the head to the start before playing again.
			    if ( m_reloadStatic )
			    {
					elLog( "drAudioTrack::play() - reset static" );
				    m_reloadStatic = false;
				    
				    // reset the playback head to the start
				    int result = m_track.reloadStaticData();
					if ( result != AudioTrack.SUCCESS )
					{
						elLog( "ERROR: drAudioTrack::play() Reload Static Data Error: " + result + " ( " + m_isStreaming + " ) State(" + m_track.getState() + ")" );
					}
			    }
				// Loop points are set at most once per open, and only on static tracks. A stream
				// loops by being fed more data.
				if ( m_wantsToLoop && !m_loopPointSet )
				{
					if ( !m_isStreaming )
					{
						// Start at 0 and loop back to the start
						int ok = m_track.setLoopPoints( 0, m_endFrame, -1 );
						if ( ok != AudioTrack.SUCCESS)
						{
							elError( "drAudioTrack::setLooping() Failed to set loop points! endFrame: " + m_endFrame );
							elError( "drAudioTrack::setLooping() isStream:" + m_isStreaming + " chan:" + m_track.getChannelConfiguration() + " format:" + m_track.getAudioFormat() + " end:" + m_endFrame );
						}
						else
						{
							m_loopPointSet = true;
						}
					}
				}
				else if ( !m_isLooping && m_loopPointSet )
				{
					// Looping was turned off after loop points took effect. A loop count of 0 clears
					// them, which a playing track refuses, so this is tried again on the next play.
					// Clearing m_wantsToLoop stops them from being set again until the next open.
					if ( m_track.setLoopPoints( 0, m_endFrame, 0 ) == AudioTrack.SUCCESS )
					{
						m_wantsToLoop = false;
						m_loopPointSet = false;
					}
				}
				
			    m_track.play();
		    }
		}
		catch( Exception e )
		{
			elError( "drAudioTrack::play() Exception: " + e.getMessage() );
		    // Releasing on any failure means later calls see a null track and do nothing.
		    close();
		}
    }
    
    public void pause()
    {
		elLog( "drAudioTrack::pause()" );
		if ( m_track != null )
		{
			try
			{
				m_track.pause();
			}
			catch( Exception e )
			{
				elError( "drAudioTrack::pause() Exception: " + e.getMessage() );
			    close();
			}
		}
    }
    
    public void stop()
    {
		elLog( "drAudioTrack::stop()" );
		// Only an initialized track is flushed and stopped. Anything else is left alone.
		if ( m_track != null && m_track.getState() == AudioTrack.STATE_INITIALIZED )
		{
			try
			{
				// Flush the buffers
				m_track.flush();
				
				// Reset the state for a new static playback 
				if ( !m_isStreaming ) m_reloadStatic = true;
				// Stop playback
				m_track.stop();
			}
			catch( Exception e )
			{
				elError( "drAudioTrack::stop() Exception: " + e.getMessage() );
			    close();
			}
		}
    }
    
    /**
     * Failure is only logged. The log shows the allowed minimum and maximum volume.
     */
    public void setVolume( float _leftVolume, float _rightVolume )
    {
	    if ( m_track != null )
	    {
			try
			{
				int ok = m_track.setStereoVolume( _leftVolume, _rightVolume );
				if ( ok != AudioTrack.SUCCESS )
				{
					elLog( "setStereoVolume failed - " + _leftVolume + " " + _rightVolume + " " + AudioTrack.getMinVolume() + " " + AudioTrack.getMaxVolume() + "\n" );
				}
			}
			catch( Exception e )
			{
				elError( "drAudioTrack::setVolume() Exception: " + e.getMessage() );
			}
		}
    }

	/**
	 * Stores the flag only. It takes effect on the next play call and in isPlaying.
	 */
	public boolean setLooping( boolean _loop )
    {
	    m_isLooping = _loop;
	    return true;
    }
    
    public void setPitch( float _pitch )
    {
	    elLog( "drAudioTrack::setPitch() _pitch: " + _pitch );
	    // Android has no pitch control, so the pitch (in octaves) is applied
	    // as a scale on the playback rate
	    float scale = (float)Math.pow( 2.0, _pitch );
	    int newRate = (int)(m_playbackRate * scale);
	    
	    setPlaybackRate( newRate );
    }
    
    public void setPlaybackRate( int _rate )
    {
		elLog( "drAudioTrack::setPlaybackRate() _rate: " + _rate );
	    if ( m_track != null )
	    {
			try
			{
				m_track.setPlaybackRate( _rate );
			}
			catch( Exception e )
			{
				elError( "drAudioTrack::setPlaybackRate() Exception: " + e.getMessage() );
			}
		}
    }
    
    public int getPlaybackRate()
    {
		elLog( "drAudioTrack::getPlaybackRate()" );
	    if ( m_track != null )
	    {
			try
			{
				return m_track.getPlaybackRate();
			}
			catch( Exception e )
			{
				elError( "drAudioTrack::getPlaybackRate() Exception: " + e.getMessage() );
			}
		}
		return 0;
    }
    
    /**
     * Same effect as stop, but without the state check or exception handling.
     */
    public void resetPlayBackHeadPos()
    {
	    elLog( "drAudioTrack::resetPlayBackHeadPos()" );
	    if ( m_track != null )
	    {
			m_track.flush();
			m_track.stop();
			if ( !m_isStreaming ) m_reloadStatic = true;
		}
    }
    
    public boolean isPlaying()
    {
	    if ( m_track != null )
	    {
			try
			{
			    // Android has no 'end' state so playback is managed manually.
			    // A stream will never reach the end and a looping sample will never reach it.
			    // Otherwise, check if the playback head is pointed before the calculated end of playback.
				if ( m_track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING )
				{
					// Streams have m_endFrame at Integer.MAX_VALUE, so for them only the play
					// state matters.
					if ( m_isStreaming || m_isLooping || (m_track.getPlaybackHeadPosition() < m_endFrame) )
					{
						return true;
					}
				}
			}
			catch( Exception e )
			{
				elError( "drAudioTrack::isPlaying() Exception: " + e.getMessage() );
			}
		}
	    
	    return false;
    }
    
    public boolean isPaused()
    {
	    if ( m_track != null )
	    {
			try
			{
				if ( m_track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED )
				{
					return true;
				}
			}
			catch( Exception e )
			{
				elError( "drAudioTrack::isPaused() Exception: " + e.getMessage() );
			}
		}
	    
	    return false;
    }
    
    
    public boolean isStopped()
    {
	    if ( m_track != null )
	    {
			try
			{
				if ( m_track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED )
				{
					return true;
				}
			}
			catch( Exception e )
			{
				elError( "drAudioTrack::isStopped() Exception: " + e.getMessage() );
			}
		}
	    
	    return false;
    }
        
    /**
     * Returns the bytes written or a negative code: -98 when length is 0, negative or larger than
     * _data, -99 when there is no track.
     */
    public int writeToBuffer( byte[] _data, int length )
    {
		elLog( "drAudioTrack::writeToBuffer()" );
		
		int result = 0;

	    if ( m_track != null )
	    {
		    // Static data replaces the previous contents rather than adding to them.
		    if ( !m_isStreaming )
		    {
		    	// Flush any previous static data 
		    	m_track.flush();
		    }
		    								
			if ( length > 0 && length <= _data.length )
			{
				try
				{
					result = m_track.write( _data, 0, length );
				}
				catch ( Exception e )
				{
					elError( "drAudioTrack::isStopped() Exception: " + e.getMessage() );
				}
			}
			else
			{
				result = -98;
			}
		}
		else
		{
			result = -99;
		}
		

		if ( result < 0 )
		{
		    elError( "drAudioTrack::writeToBuffer() code: " + result );
		}
		else
		{
			// This is where a static track's reverb is created once its data is in place and
			// reverb has been requested.
			if ( m_reverbEnabled && m_reverb == null )
			{
				createReverb();
			}
		}
		
		return result;
    }
    
    // Audio callback method
    @Override
    public void onPeriodicNotification (AudioTrack track )
    {
    	int periodInFrames = track.getPositionNotificationPeriod();
	    elLog( "drAudioTrack::onPeriodicNotification: frames: " + periodInFrames );
    }

	@Override
	public void onMarkerReached(AudioTrack arg0)
	{
		elLog( "drAudioTrack::onMarkerReached: arg0: " + arg0.toString() );
		
		// Play ended - detect end for static MODE buffers
		this.stop();
	}
    
	// Reports statechange messages if they changed
    public void logStateChanges()
    {
	    if ( m_track != null )
	    {
		    if ( m_state != m_track.getState() )
		    {
			    elLog( "State was: " + m_state + " now: " + m_track.getState() );
			    m_state = m_track.getState();
		    }
		    
		    if ( m_playbackState != m_track.getPlayState() )
		    {
			    elLog( "Playback State was: " + m_playbackState + " now: " + m_track.getPlayState() );
			    m_playbackState = m_track.getPlayState();
		    }
	    }
    }
    
    // Prints out the current state on logcat
    public void logCurrentStatus()
    {
	    if ( m_track != null )
	    {
		    elLog( "AudioTrack status\nstate: " + m_track.getState() + "\nplayback state: " + m_track.getPlayState() + "\nposition: " + m_track.getPlaybackHeadPosition() + "\nperiod: " + m_track.getPositionNotificationPeriod() + "\nmarker: " + m_track.getNotificationMarkerPosition() ); 
	    }
    }
    
    // Logging functions
    public void elLog( String _text )
    {
	    if ( s_verbose )
	    {
		    Log.d( "elLog", _text );
	    }
    }
    
    /**
     * Always logged, whatever s_verbose is, at debug level under the same tag as elLog.
     */
    public void elError( String _text )
    {
	    Log.d( "elLog", "ERROR: " + _text );
    }
    
    // Test of calling a Java method from C++
    public void callMeFromCplusplus()
	{
		Log.d( "elLog:", "drAudioTrack::callMeFromCplusplus() has been called!" );
	}


	// Variables
	private AudioTrack			m_track;			// The driver itself
	private EnvironmentalReverb	m_reverb;			// Reverberation effect
	private int 				m_endFrame;			// The 'end' of the static buffer, points to one past final real frame
	private boolean 			m_isStreaming;
	private int 				m_state;
	private int 				m_playbackState;
	private int 				m_playbackRate;
	private boolean 			m_isLooping;
	private boolean 			m_wantsToLoop;
	private boolean 			m_loopPointSet;
	private boolean 			m_reloadStatic;
	private boolean				m_reverbEnabled;
	
	// Static parts
	private static boolean	s_verbose	= false;	
}
