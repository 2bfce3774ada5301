/*
 * Each State has a StateHandler object, and currentState points at the active one. Calls on a
 * handler either change currentState or do work, and they throw for operations the state does not
 * accept. The handlers share the surface, the context, pendingFrames and the task queue. The usual
 * path runs from IDLE through STARTING to WAIT_FOR_RESOURCES, then attachSurface and a tick build
 * the context and enter EXECUTING. A detach goes through SURFACE_DETACHING back to waiting while
 * keeping the context. Stop goes through the stopping handler, whose tick tears everything down
 * before STOPPED.
 */
package com.galsario.remote.graphics.egl;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * RenderLoop drives a render loop as a state machine that handles surface destruction and rebuilding. The
 * implementation class is responsible for calling handler methods at specific times, e.g. when it has a new
 * surface, is about to lose one, etc.
 * EGL surfaces and contexts are created through an IRenderFactory, drawing is delegated to an IRenderer.
 */
public class RenderLoop {
    protected IRenderer renderer;
    protected IRenderFactory factory;
    /**
     * The number of frames we'd like to render.
     */
    int pendingFrames;

    /**
     * EGL_NO_SURFACE and EGL_NO_CONTEXT mean "none yet", and the handlers test against them to
     * decide what to create or destroy.
     */
    protected EGLSurface surface = EGL10.EGL_NO_SURFACE;
    protected EGLContext context = EGL10.EGL_NO_CONTEXT;

    /**
     * FIFO queue: add appends and pop takes the head; it is drained at the start of executing and
     * stopping ticks.
     */
    final LinkedList<Runnable> tasks = new LinkedList<Runnable>();

    protected enum State {
        IDLE,
        STARTING,
        WAIT_FOR_RESOURCES,
        EXECUTING,
        SURFACE_DETACHING,
        STOPPING,
        STOPPED
    }

    /**
     * Start only moves to STARTING; no EGL objects are made here.
     */
    protected final StateHandler idleState = new StateHandler(State.IDLE) {
        @Override
        public boolean start() {
            currentState = startingState;
            return true;
        }
    };

    /**
     * Nothing has been created yet, so stop can jump straight to stopped and tick just moves on to
     * waiting.
     */
    protected final StateHandler startingState = new StateHandler(State.STARTING) {
        @Override
        public boolean stop() {
            currentState = stoppedState;
            return true;
        }

        @Override
        public boolean tick() {
            currentState = waitState;
            return true;
        }
    };

    protected final StateHandler waitState = new StateHandler(State.WAIT_FOR_RESOURCES) {
        @Override
        public boolean attachSurface(Object window) {
            if (surface != EGL10.EGL_NO_SURFACE) {
                throw new UnsupportedOperationException();
            }
            // On a first attach context is still EGL_NO_CONTEXT; after a detach the kept context
            // is passed so the new surface matches it.
            surface = factory.createWindowSurface(display, window, context);
            if (surface == EGL10.EGL_NO_SURFACE) {
                throw new UnsupportedOperationException();
            }

            // request a few frames for the new surface
            pendingFrames = 3;

            // True tells the driver to wake so the next tick can build the context.
            return true;
        }

        @Override
        public boolean detach() {
            // Frees the surface but stays waiting, and returns false since no wake-up is needed.
            releaseSurface();
            return false;
        }

        @Override
        public boolean tick() {
            // Without a surface the tick returns false, and nothing happens until attachSurface.
            boolean rendered = false;

            if (surface != EGL10.EGL_NO_SURFACE) {
                // True when a context survives from earlier (e.g. after a detach), so it is reused
                // and the renderer is not re-initialized.
                boolean createdContext = context != EGL10.EGL_NO_CONTEXT;

                // create a context when we don't have one yet
                if (createdContext == false) {
                    context = factory.createContext(display, surface);
                    if (context == EGL10.EGL_NO_CONTEXT) {
                        throw new UnsupportedOperationException();
                    }
                }

                // make the surface and context current
                if (!egl.eglMakeCurrent(display, surface, surface, context)) {
                    throw new UnsupportedOperationException();
                }

                // initialize the renderer for a new context
                if (createdContext == false) {
                    // Runs only for a fresh context, and only after it is current, so the
                    // renderer's GL setup applies to it.
                    renderer.onContextCreated(egl, context.getGL());
                }

                // query the current surface size
                int[] dimension = new int[1];
                // Width and height are read one after the other into the same one-element array.
                if (!egl.eglQuerySurface(display, surface, EGL10.EGL_WIDTH, dimension)) {
                    throw new AssertionError();
                }
                int width = dimension[0];
                if (!egl.eglQuerySurface(display, surface, EGL10.EGL_HEIGHT, dimension)) {
                    throw new AssertionError();
                }
                int height = dimension[0];

                // Called on every entry into EXECUTING, even if the size did not change.
                renderer.onSizeChanged(width, height);

                currentState = executingState;
                rendered = true;
            }

            return rendered;
        }

        @Override
        public boolean stop() {
            // A live context must be torn down by the stopping tick; with no context only the
            // surface is freed and the loop ends at once.
            if (context != EGL10.EGL_NO_CONTEXT) {
                assert surface == EGL10.EGL_NO_SURFACE;
                currentState = stoppingState;
            } else {
                releaseSurface();
                currentState = stoppedState;
            }
            return true;
        }

        @Override
        public boolean post(Runnable task) {
            tasks.add(task);
            // Tasks wait in the queue until an executing or stopping tick drains them; false means
            // no wake-up.
            return false;
        }
    };

    protected final StateHandler executingState = new StateHandler(State.EXECUTING) {
        @Override
        public boolean detach() {
            // The surface is freed first, then SURFACE_DETACHING unbinds the context while keeping
            // it for reuse.
            releaseSurface();
            currentState = surfaceDetachingState;
            return true;
        }

        @Override
        public boolean tick() {
            boolean rendered = true;

            // process pending tasks first
            while (!tasks.isEmpty()) {
                tasks.pop().run();
            }

            // swap the buffer
            if (pendingFrames == 0) {
                // no frames requested
                rendered = false;
            } else {
                // The counter drops before drawing; e.g. from 3 the ticks return true, true, then
                // false, after which the driver can sleep until more frames are requested.
                pendingFrames--;
                // When drawFrame returns false the swap is skipped but the frame still counts.
                if (!renderer.drawFrame()) {
                    // the renderer doesn't want to present anyway
                    rendered = (pendingFrames > 0);
                } else if (egl.eglSwapBuffers(display, surface) == true) {
                    rendered = (pendingFrames > 0);
                } else {
                    // Any swap failure other than EGL_CONTEXT_LOST throws; a lost context is torn
                    // down and the loop returns to waiting, whose next tick creates a new context
                    // and calls onContextCreated again.
                    int error = egl.eglGetError();
                    switch (error) {
                        case EGL11.EGL_CONTEXT_LOST:
                            // Same order as the stopping tick: renderer.releaseRenderers() while the
                            // context is still current, then unbind, then factory.destroyContext with the
                            // context, then renderer.onContextReleased().
                            renderer.releaseRenderers();
                            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                            factory.destroyContext(display, context);
                            context = EGL10.EGL_NO_CONTEXT;
                            renderer.onContextReleased();
                            // rendered stays true, so the driver ticks again right away to
                            // rebuild.
                            currentState = waitState;
                            break;
                        default:
                            throw new AssertionError("unexpected error: " + error);
                    }
                }
            }

            return rendered;
        }

        @Override
        public boolean stop() {
            currentState = stoppingState;
            return true;
        }

        @Override
        public boolean post(Runnable task) {
            // Unlike waiting, a post here returns true so the driver wakes and runs the task on
            // the next tick.
            tasks.add(task);
            return true;
        }
    };

    protected final StateHandler surfaceDetachingState = new StateHandler(State.SURFACE_DETACHING) {
        @Override
        public boolean tick() {
            // Unbinds the context from the freed surface; the context itself stays alive for the
            // next attachSurface.
            if (egl.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT) {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
            currentState = waitState;
            return true;
        }

        @Override
        public boolean stop() {
            currentState = stoppingState;
            return true;
        }
    };

    protected final StateHandler stoppingState = new StateHandler(State.STOPPED) {
        @Override
        public boolean detach() {
            // Only frees the surface; the stopping tick still finishes the teardown.
            releaseSurface();
            return false;
        }

        @Override
        public boolean tick() {
            // process pending tasks first
            while (!tasks.isEmpty()) {
                tasks.pop().run();
            }

            // renderer.releaseRenderers() is called only while a context is current, before it is
            // unbound.
            if (egl.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT) {
                renderer.releaseRenderers();
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
            factory.destroyContext(display, context);
            // Cleared after being passed to factory.destroyContext so no later state reuses it.
            context = EGL10.EGL_NO_CONTEXT;
            renderer.onContextReleased();
            // The surface is freed last, after the context is gone.
            releaseSurface();

            currentState = stoppedState;

            return true;
        }
    };

    /**
     * Does nothing when there is no surface, so handlers can call it without checking first.
     */
    private void releaseSurface() {
        if (surface != EGL10.EGL_NO_SURFACE) {
            factory.destroySurface(display, surface);
            surface = EGL10.EGL_NO_SURFACE;
        }
    }

    protected final StateHandler stoppedState = new StateHandler(State.STOPPED) {
        @Override
        public boolean tick() {
            // Returns false so the driver sees there is no more work and can exit.
            return false;
        }
    };

    /**
     * Every operation throws unless the state overrides it, so a call the current state does not
     * accept fails at once; a true return means the state changed or work was done and the driver
     * should be notified.
     */
    protected abstract class StateHandler {
        public final State kind;

        public StateHandler(State k) {
            kind = k;
        }

        public boolean start() {
            throw new UnsupportedOperationException();
        }

        public boolean stop() {
            throw new UnsupportedOperationException();
        }

        public boolean attachSurface(Object window) {
            throw new UnsupportedOperationException();
        }

        public boolean detach() {
            throw new UnsupportedOperationException();
        }

        public boolean tick() {
            throw new UnsupportedOperationException();
        }

        public boolean post(Runnable task) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The loop starts in IDLE and needs start before anything else.
     */
    protected StateHandler currentState = idleState;
    protected final EGL10 egl;
    protected final EGLDisplay display;

    protected RenderLoop() {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The two-int array receives EGL's major and minor version; on failure the EGL error code
        // goes into the exception message.
        if (!egl.eglInitialize(display, new int[2])) {
            throw new UnsupportedOperationException(
                    "EGL initialization failed: " + egl.eglGetError());
        }
    }

    public void setRenderer(IRenderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderFactory(IRenderFactory factory) {
        // Assigns first, then hands the EGL instance to a non-null factory; passing null just
        // clears it.
        if ((this.factory = factory) != null) {
            factory.setEgl(egl);
        }
    }

    protected void requestFrame() {
        // make sure at least one more frame gets rendered
        if (pendingFrames == 0) {
            pendingFrames = 1;
        }
    }
}
