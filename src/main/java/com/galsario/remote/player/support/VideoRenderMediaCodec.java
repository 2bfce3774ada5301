/*
 * Decodes an AVC stream supplied by native code into a Surface using MediaCodec. surfaceCreated
 * stores the surface, calls start() and launches an input thread. For each format that native code
 * reports, that thread builds a decoder at that size, starts an output thread, and feeds native
 * buffers until readBuffer returns zero or less. It then queues end-of-stream and joins the output
 * thread before releasing the codec. The output thread renders decoded buffers to the surface and
 * reports cropped frame sizes to the callback. The codec, inputDone and outputThread fields are
 * shared by the two threads.
 */
package com.galsario.remote.player.support;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.galsario.remote.SessionContext;
import com.galsario.remote.player.IDesktopRenderer;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

public class VideoRenderMediaCodec extends VideoRenderBase {
    private static final Logger logger = LoggerFactory.getLogger("ST-Video");

    public static final String MIME_TYPE_AVC = "video/avc";
    private Surface surface;

    @Override
    public void surfaceCreated(Surface surface) {
        // The surface must be stored before the input thread starts, because inputRunnable
        // configures each decoder with it.
        this.surface = surface;
        this.start();

        this.inputThread = new Thread(inputRunnable);
        this.inputThread.setName("CodecInput");
        this.inputThread.start();
    }

    @Override
    public void surfaceChanged(Surface surface, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(Surface surface) {
        this.stop();

        // The join is retried after an interrupt, so this method returns only once the input
        // thread has ended or was never started.
        while (true) {
            try {
                if (inputThread != null) {
                    this.inputThread.join();
                    this.inputThread = null;
                }
                break;
            } catch (InterruptedException e) {
                logger.warn(e.toString());
            }
        }
    }

    @Keep
    @KeepClassMembers
    static public class VideoFormat {
        public int width;
        public int height;
    }

    @Keep
    @KeepClassMembers
    public class VideoBufferInfo {
        public int offset;
        public int size;
        public long pts;
    }

    /**
     * readFormat returning false ends the input thread. readBuffer returning zero or less ends the
     * current stream.
     */
    private native boolean readFormat(VideoFormat format);
    private native long readBuffer(ByteBuffer dataBuffer, VideoBufferInfo info);

    private com.galsario.remote.player.IDesktopRenderer.Callback renderCallback;

    public void setCallback(IDesktopRenderer.Callback callback) {
        this.renderCallback = callback;
    }

    private MediaCodec codec;

    private Thread inputThread;
    private Thread outputThread;

    /**
     * Set to true once end-of-stream is queued or decoding fails. The output loop checks it on
     * each pass and stops when it is true.
     */
    private boolean inputDone;

    public interface OnMediaCodecErrorListener {
        void onMediaCodecError(String s);
    }

    private OnMediaCodecErrorListener errorListener;

    public void setErrorListener(OnMediaCodecErrorListener listener) {
        this.errorListener = listener;
    }

    private final Runnable inputRunnable = new Runnable() {
        @Override
        @TargetApi(16)
        public void run() {
            logger.info("start polling raw data for MediaCodec");

            VideoFormat format = new VideoFormat();
            VideoBufferInfo info = new VideoBufferInfo();
            // Each pass handles one stream. A newly read format gets a fresh decoder, so a size
            // change means the old codec has already been released and a new one is built.
            while (readFormat(format)) {
                if (renderCallback != null) {
                    renderCallback.onOffsetChanged(format.width, format.height);
                }
                try {
                    MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE_AVC, format.width, format.height);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Asks the decoder to push blank buffers to the surface when it shuts
                        // down. The key is only set from API 19.
                        mediaFormat.setInteger("push-blank-buffers-on-shutdown", 1);
                    }
                    try {
                        codec = MediaCodec.createDecoderByType(MIME_TYPE_AVC);
                        codec.configure(mediaFormat, surface, null, 0);
                        codec.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("MediaCodec configure or start error, {}", e.toString());
                        if (codec != null) {
                            codec.release();
                            codec = null;
                        }
                        if (null!=errorListener) {
                            errorListener.onMediaCodecError(null);
                        }
                        return;
                    }

                    // Reset before the output thread starts, otherwise the output loop would exit
                    // at once after a previous stream.
                    inputDone = false;
                    outputThread = new Thread(outputRunnable);
                    outputThread.setName("CodecOutput");
                    outputThread.start();

                    // dequeueInputBuffer returns indexes into this array.
                    ByteBuffer[] buffers = codec.getInputBuffers();
                    int index;
                    while (true) {
                        // A timeout of -1 blocks until a buffer is free, so a negative index is
                        // treated as an error. AssertionError is an Error, so it is not caught by
                        // the catch(Exception) below and ends this thread.
                        index = codec.dequeueInputBuffer(-1);
                        if (index >= 0) {
                            ByteBuffer data = buffers[index];
                            long size = readBuffer(data, info);
                            // Breaking here keeps the dequeued index unqueued. It is reused below
                            // to queue the end-of-stream marker.
                            if (size <= 0) {
                                break;
                            }

                            codec.queueInputBuffer(index, info.offset, info.size, info.pts, 0);
                        } else {
                            throw new AssertionError("dequeueInputBuffer failed: " + index);
                        }
                    }

                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;

                    // The output thread must finish dequeuing before stop and release. The join is
                    // retried after an interrupt.
                    while (true) {
                        try {
                            outputThread.join();
                            codec.stop();
                            codec.release();
                            codec = null;
                            break;
                        } catch (InterruptedException e) {
                            logger.error("join output thread", e);
                        }
                    }
                } catch (Exception e) {
                    // On any failure, inputDone lets the output loop exit within its one-second
                    // dequeue timeout. The codec is stopped once that thread ends, with stop
                    // errors logged, then released, and the outer loop reads the next format.
                    e.printStackTrace();
                    inputDone = true;
                    if (codec != null) {
                        while (outputThread != null && outputThread.isAlive()) {
                            try {
                                outputThread.join();
                            } catch (InterruptedException ie) {
                                logger.error("join output thread", ie);
                            }
                        }
                        try {
                            codec.stop();
                        } catch (Exception se) {
                            logger.error("stop codec", se);
                        }
                        codec.release();
                        codec = null;
                    }
                }
            }
            logger.warn("read format failed, exiting");
        }
    };

    private final Runnable outputRunnable = new Runnable() {
        @Override
        @TargetApi(16)
        public void run() {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Runs until the input side sets inputDone, an end-of-stream buffer arrives, or
            // dequeue fails.
            while (!inputDone) {
                int outIndex = -1;
                try {
                    // The 1,000,000 µs timeout (one second) makes the loop recheck inputDone at
                    // least once a second.
                    outIndex = codec.dequeueOutputBuffer(bufferInfo, 1000000);
                } catch (IllegalStateException e) {
                    logger.error("dequeue output buffer " + "index:" + outIndex, e);
                    break;
                }
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        MediaFormat newFormat = codec.getOutputFormat();
                        String mime = newFormat.getString(MediaFormat.KEY_MIME);
                        int width = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                        int height = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        if (newFormat.containsKey("crop-left") && newFormat.containsKey("crop-right")) {
                            // Crop bounds are inclusive. For example, crop-left 0 and crop-right
                            // 1919 give 1920, and crop-top 0 and crop-bottom 1079 give 1080 even
                            // when KEY_HEIGHT reports a padded height.
                            width = newFormat.getInteger("crop-right") + 1 - newFormat.getInteger("crop-left");
                        }
                        if (newFormat.containsKey("crop-top") && newFormat.containsKey("crop-bottom")) {
                            height = newFormat.getInteger("crop-bottom") + 1 - newFormat.getInteger("crop-top");
                        }

                        if (renderCallback != null) {
                            renderCallback.onOffsetChanged(width, height);
                        }
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    // Output goes to the surface by index, so a changed buffer array needs no
                    // handling. Try-again just loops to recheck inputDone.
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        if (outIndex >= 0) {
                            // The end-of-stream buffer is released without rendering and ends the
                            // thread. Every other buffer is released with render set to true,
                            // which sends the frame to the surface.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                                logger.debug("EOS received, exit output loop");
                                codec.releaseOutputBuffer(outIndex, false);
                                return;
                            }
                            codec.releaseOutputBuffer(outIndex, true);
                        } else {
                            // Any other negative code ends the output thread.
                            logger.error("unexpected return value: " + outIndex);
                            return;
                        }
                        break;
                }
            }
        }
    };

    public VideoRenderMediaCodec(SessionContext sessionContext) {
        super(sessionContext);
    }
}
