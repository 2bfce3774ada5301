package com.galsario.remote.bean;

import proguard.annotation.Keep;

/**
 * The PCM format of the session audio, filled by native code (JNILib.nativeAudioInit) by field
 * name. Samples are 16-bit.
 */
@Keep
public class AudioFormatBean {
    private int sampleRate;
    /** 1 mono, 2 stereo. */
    private int channels;
    private int frameSize;

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getFrameSize() {
        return frameSize;
    }
}
