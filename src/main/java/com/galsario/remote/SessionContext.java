/*
 * Java side of a native video session, forwarding render, decoder and zoom calls to native
 * methods. The constructor calls realize with a session id, and getDefaultSession builds one for
 * id 0. The static configVideoMode chooses a render and decoder pair from platform level, GPU
 * type, board platform and CPU architecture, narrows a MediaCodec choice by stream resolution and
 * board, and passes the result to JNILib as two options. Instances also track the stream size and
 * a configured VideoMode, which setRuntimeVideoMode fills from the current native mode before
 * applying a new render type.
 */
package com.galsario.remote;

import android.os.Build;

import com.galsario.remote.utils.SystemInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;

public class SessionContext {
    /**
     * Never read or written by the Java code here; the Keep annotation stops ProGuard from
     * removing or renaming it.
     */
    @Keep
    private int pSessionObject;
    /**
     * Shared by all sessions and read only by configVideoMode, so setCompatibleMode must run
     * before it to take effect.
     */
    private static boolean isEnableCompatibleMode = false;
    private static final Logger mLogger = LoggerFactory.getLogger("ST-Session");
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Null until setConfigVideoMode or setRuntimeVideoMode runs.
     */
    private VideoMode mVideoMode;

    /**
     * MIN and MAX are exclusive bounds around the render types 1 to 4; UNKNOWN marks no active
     * renderer.
     */
    public final static int RENDER_TYPE_UNKNOWN = -1;
    public final static int RENDER_TYPE_MIN = 0;
    public final static int RENDER_TYPE_CANVAS = 1;
    public final static int RENDER_TYPE_GL = 2;
    public final static int RENDER_TYPE_NATIVE = 3;
    public final static int RENDER_TYPE_MEDIACODEC =4;
    public final static int RENDER_TYPE_MAX = 5;

    /**
     * Likewise, the decoder types 1 and 2 lie strictly between MIN and MAX.
     */
    public final static int DECODER_TYPE_UNKNOWN = -1;
    public final static int DECODER_TYPE_MIN = 0;
    public final static int DECODER_TYPE_COMMON = 1;
    public final static int DECODER_TYPE_HARDWARE = 2;
    public final static int DECODER_TYPE_MAX = 3;


    public final static int SESSION_ID_DEFAULT = 0;



    /**
     * Ordered smallest to largest; configVideoMode compares ordinals, so reordering would change
     * its results.
     */
    private enum VideoResolutionEnum {
        VIDEO_RESOLUTION_720P,
        VIDEO_RESOLUTION_1080P,
        VIDEO_RESOLUTION_2160P,
        VIDEO_RESOLUTION_MAX
    }

    private enum VideoProfileEnum {
        VIDEO_PROFILE_H264_UNKNOWN,
        VIDEO_PROFILE_H264_BASELINE
    }


    protected SessionContext(int sessionId) {
        // Binds this object to the native session for the id; the returned int is not kept.
        realize(sessionId);
    }

    public VideoMode getRuntimeVideoMode() {
        VideoMode videoMode = new VideoMode(RENDER_TYPE_UNKNOWN, DECODER_TYPE_UNKNOWN);
        // A zero render object means no native renderer yet, so both types stay UNKNOWN and smooth
        // video stays true.
        if (getRenderObject() != 0) {
            videoMode.decoderType = getDecoderType();
            videoMode.renderType = getRenderType();
            videoMode.supportSmoothVideo = isSupportResize();
        }
        return videoMode;
    }

    public void setRuntimeVideoMode(int renderType) {
        mLogger.trace("");
        // The mode in effect before the change is saved as the configured mode, then native code
        // is given the new render type.
        VideoMode videoMode = getRuntimeVideoMode();
        mLogger.trace("last mode:{}", videoMode.toString());
        setConfigVideoMode(videoMode);
        configRuntimeVideoMode(renderType);


    }

    public static SessionContext getDefaultSession() {
        // Each call makes a new object bound to id 0; instances are not shared.
        return new SessionContext(SESSION_ID_DEFAULT);
    }

    /**
     * Values outside 1 to 4, including UNKNOWN and both bounds, map to "Unknown".
     */
    public static final String toRenderTypeString(int type) {
        String strType = "Unknown";
        switch (type) {
            case RENDER_TYPE_CANVAS:
                strType = "Canvas";
                break;
            case RENDER_TYPE_GL:
                strType = "GL";
                break;
            case RENDER_TYPE_NATIVE:
                strType = "Native";
                break;
            case RENDER_TYPE_MEDIACODEC:
                strType = "MediaCodec";
                break;
            default:
                break;

        }
        return strType;
    }

    public static final String toDecoderTypeString(int type) {
        String strType = "Unknown";
        switch (type) {
            case DECODER_TYPE_COMMON:
                strType = "Common";
                break;
            case DECODER_TYPE_HARDWARE:
                strType = "Hardware";
                break;
            default:
                break;
        }
        return strType;
    }

    public native int getRenderObject();

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Only stores the stream size; nothing is passed to native code here.
     */
    public void setVideoFormat(int width, int height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
    }

    public void setConfigVideoMode(VideoMode mode) {
        this.mVideoMode = mode;
    }

    public VideoMode getConfigVideoMode() {
        return this.mVideoMode;
    }

    public void setZoom(float focus, float focusX, float focusY) {
        _setZoom(focus, focusX, focusY);
    }

    public static class VideoMode {
        public int renderType = RENDER_TYPE_CANVAS;
        public int decoderType = DECODER_TYPE_COMMON;
        public boolean supportSmoothVideo = true;
        /**
         * Defaults are Canvas render, Common decoder and smooth video on.
         */
        public VideoMode() {
        }

        public VideoMode(int renderType, int decoderType) {
            this.renderType = renderType;
            this.decoderType = decoderType;
            this.supportSmoothVideo = true;
        }

        @Override
        public String toString() {
            return "VideoMode{" +
                    "mDecoderType=" + toDecoderTypeString(decoderType) +
                    ", mRenderType=" + toRenderTypeString(renderType) +
                    ", mSupportSmoothVideo=" + supportSmoothVideo +
                    '}';
        }
    }

    /**
     * Later steps override earlier ones. Compatible mode forces Canvas with Common. Otherwise GPU
     * type 2 or 3 gives GL, else Canvas; SDK 14+ then forces Native, SDK 18+ forces MediaCodec
     * keeping the hardware decoder, and below 18 the decoder becomes Common. The manufacturer
     * check on board platform 9 forces Native with Common. Example: GPU type 2 on SDK 17 goes GL,
     * then Native, with the Common decoder.
     */
    private static void selectVideoMode(VideoMode mode, boolean isCompatibleMode) {
        int render = RENDER_TYPE_CANVAS;
        int decoder = DECODER_TYPE_HARDWARE;
        int platform = SystemInfo.getBoardPlatform();
        int gles = SystemInfo.getGPUType();
        int proc = SystemInfo.getProcessorNum();
        int sdkVersion = Build.VERSION.SDK_INT;


        if (isCompatibleMode) {
            decoder = DECODER_TYPE_COMMON;
            render = RENDER_TYPE_CANVAS;
        } else {
            switch (gles) {
                case 2:
                case 3:
                    render = RENDER_TYPE_GL;
                    break;
                default:
                    render = RENDER_TYPE_CANVAS;
                    break;

            }

            if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                render = RENDER_TYPE_NATIVE;
            }

            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                render = RENDER_TYPE_MEDIACODEC;
            } else {
                decoder = DECODER_TYPE_COMMON;
            }

            if (Build.MANUFACTURER.equals("Amazon") && (9 == platform)) {
                decoder = DECODER_TYPE_COMMON;
                render = RENDER_TYPE_NATIVE;
            }
        }

        // Applies in either mode: on x86 a MediaCodec choice becomes Native with the Common
        // decoder.
        if ((SystemInfo.Arch.X86 == SystemInfo.getSystemArch()) && (RENDER_TYPE_MEDIACODEC == render)) {
            decoder = DECODER_TYPE_COMMON;
            render = RENDER_TYPE_NATIVE;
        }


        mode.renderType = render;
        mode.decoderType = decoder;
    }

    private static VideoResolutionEnum to_video_resolution(int width, int height) {
        // Sides are swapped so width is the longer one, making portrait and landscape sizes map
        // alike.
        if (width <= height) {
            int temp = width;
            width = height;
            height = temp;
        }

        // Example: 1080x1920 becomes 1920x1080, fails the 720P test and lands in 1080P; anything
        // beyond 4096x2160 is MAX.
        if (height <= 720 && width <= 1280) {
            return VideoResolutionEnum.VIDEO_RESOLUTION_720P;
        }
        if (height <= 1080 && width <= 1920) {
            return VideoResolutionEnum.VIDEO_RESOLUTION_1080P;
        }
        if (height <= 2160 && width <= 4096) {
            return VideoResolutionEnum.VIDEO_RESOLUTION_2160P;
        }
        return VideoResolutionEnum.VIDEO_RESOLUTION_MAX;
    }

    private native int realize(int q);

    private native void configRuntimeVideoMode(int runtimeRenderType);

    private native boolean isSupportResize();

    private native int getRenderType();

    private native int getDecoderType();

    private native void _setZoom(float focus, float focusX, float focusY);

    /**
     * Affects only later configVideoMode calls.
     */
    public static void setCompatibleMode(boolean compatibleMode) {
        isEnableCompatibleMode = compatibleMode;
    }

    /**
     * Static and kept by name for ProGuard; w and h feed the resolution bucket, and isBaseline
     * only widens board 2's accepted range to 1080P.
     */
    @Keep
    public static void configVideoMode(int w, int h, boolean isBaseline) {
        mLogger.trace("width:{}, height{}, baseline:{}", w, h, isBaseline);
        VideoMode mode = new VideoMode();

        selectVideoMode(mode, isEnableCompatibleMode);

        // Only a MediaCodec choice is checked. software_fallback stays NATIVE unless the board and
        // resolution case accepts MediaCodec. Example: board 6 at 1920x1080 gives 1080P > 720P, so
        // NATIVE is used.
        if (RENDER_TYPE_MEDIACODEC == mode.renderType) {
            VideoResolutionEnum video_resolution = to_video_resolution(w, h);
            int software_fallback = RENDER_TYPE_NATIVE;

            // Board 2 accepts 720P, or 1080P when isBaseline is true; board 3 and unlisted boards
            // accept any size; boards 4, 5, 7, 9, 11 and 12 accept up to 1080P; boards 6 and 10 up
            // to 720P; board 8 up to 2160P, so only MAX falls back there.
            switch (SystemInfo.getBoardPlatform()) {
                case 2:
                    if (video_resolution == VideoResolutionEnum.VIDEO_RESOLUTION_720P
                            || (video_resolution == VideoResolutionEnum.VIDEO_RESOLUTION_1080P && isBaseline)) {
                        software_fallback = mode.renderType;
                    }
                    break;
                case 3:
                    software_fallback = mode.renderType;
                    break;
                case 4:
                case 5:
                case 7:
                case 9:
                case 11:
                case 12:
                    if (video_resolution.ordinal() <= VideoResolutionEnum.VIDEO_RESOLUTION_1080P.ordinal()) {
                        software_fallback = mode.renderType;
                    }
                    break;
                case 6:
                case 10:
                    if (video_resolution.ordinal() <= VideoResolutionEnum.VIDEO_RESOLUTION_720P.ordinal()) {
                        software_fallback = mode.renderType;
                    }
                    break;
                case 8:
                    if (video_resolution.ordinal() <= VideoResolutionEnum.VIDEO_RESOLUTION_2160P.ordinal()) {
                        software_fallback = mode.renderType;
                    }
                    break;
                default:
                    software_fallback = mode.renderType;
                    break;
            }

            // on fallback the render type is replaced and the Common decoder is used
            if (software_fallback != mode.renderType) {
                mLogger.trace("fall  back to render type:{}", software_fallback);
                mode.renderType = software_fallback;
                mode.decoderType = DECODER_TYPE_COMMON;
            }
        }

        // Option 13 receives the decoder type and option 0 the render type, in that order.
        JNILib.nativeSetOption(13, mode.decoderType);
        JNILib.nativeSetOption(0, mode.renderType);
    }

}
