/*
 * Stand-in for the native engine's per-session video state: a Robolectric shadow giving
 * SessionContext's native methods Java bodies (registered in robolectric.properties). The render
 * and decoder types are the ones the engine chose (options 0 and 13, set by
 * SessionContext.configVideoMode when the session starts); a renderer exists while the session
 * streams.
 */
package stubs.engine;

import com.galsario.remote.SessionContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SessionContext.class)
public class ShadowSessionContext {

    @Implementation
    protected int realize(int sessionId) {
        return 0;
    }

    @Implementation
    protected int getRenderObject() {
        return Session.isStreaming() ? 1 : 0;
    }

    @Implementation
    protected int getRenderType() {
        Integer type = Engine.options.get(0);
        return type == null ? SessionContext.RENDER_TYPE_UNKNOWN : type;
    }

    @Implementation
    protected int getDecoderType() {
        Integer type = Engine.options.get(13);
        return type == null ? SessionContext.DECODER_TYPE_UNKNOWN : type;
    }

    @Implementation
    protected boolean isSupportResize() {
        return true;
    }

    @Implementation
    protected void configRuntimeVideoMode(int renderType) {
        Engine.options.put(0, renderType);
    }

    @Implementation
    protected void _setZoom(float focus, float focusX, float focusY) {
    }
}
