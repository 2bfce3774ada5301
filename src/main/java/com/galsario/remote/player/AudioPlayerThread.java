/*
 * Plays PCM audio from the native library through an Android AudioTrack on a worker thread. run
 * opens the track via initAudio, then writes one frame of 16-bit samples per native read until the
 * thread is interrupted or a read fails. setLargeBuffer must be called before the thread starts,
 * because run reads the multiplier.
 */
package com.galsario.remote.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.utils.ThreadHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioPlayerThread extends ThreadHelper {
	private static final Logger logger = LoggerFactory.getLogger("ST-Audio");
	
	private long frameSize;
	private int channels;
	private int bufferMultiplier = 2;

	private AudioTrack audioTrack = null;

	public AudioPlayerThread() {
	}

	public void setLargeBuffer(boolean largeBuffer) {
		this.bufferMultiplier = (largeBuffer) ? 4 : 2;
	}

	private void initAudio() {
		AudioFormatBean audioFormat = new AudioFormatBean();
		// A false result throws UnsupportedOperationException, which run catches and logs as
		// falling back to native audio, so no track is opened.
		if (JNILib.nativeAudioInit(audioFormat) == false)
			throw new UnsupportedOperationException();

		this.frameSize = audioFormat.getFrameSize();
		this.channels = audioFormat.getChannels();

		int sampleRate = audioFormat.getSampleRate();
		int channelConfig = audioFormat.getChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int audioFormatId = AudioFormat.ENCODING_PCM_16BIT;
		logger.info("sampleRate:" + sampleRate + " channelConfig:" + channelConfig + " audioFormat:" + audioFormatId);
		try {
			// Example: a platform minimum of 3528 bytes gives a 7056-byte buffer with the default
			// multiplier and 14112 with the large one.
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormatId) * bufferMultiplier;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormatId, bufferSize, AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}

	@Override
	public void run() {
		logger.debug("+");
		try {
			initAudio();
			audioTrack.play();
			// One read holds frameSize samples per channel; for example, 1024 frames in stereo
			// give 2048 shorts.
			short[] audioBuffer = new short[(int) (this.frameSize * channels)];
			while (!isInterrupted()) {
				if (JNILib.nativeAudioGetShortArray(audioBuffer, this.frameSize * channels) == false) {
					logger.error("nativeGetAudioBuffer failed");
					break;
				}
				if (audioTrack != null)
					audioTrack.write(audioBuffer, 0, audioBuffer.length);
			}
		} catch (UnsupportedOperationException e) {
			logger.info("use native audio instead");			
		} catch (Exception e) {
			logger.error(e.toString());
		} finally {
			// Stop and release run whether the loop ended by interrupt, by read failure or by
			// exception.
			try {
				if (audioTrack != null) {
					audioTrack.stop();
					audioTrack.release();
				}
			} catch (Exception e) {
				logger.error(e.toString());
			}
		}
		logger.debug("-");
	}
}
