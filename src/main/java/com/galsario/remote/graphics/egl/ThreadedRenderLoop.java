package com.galsario.remote.graphics.egl;

/**
 * RenderLoop variant that runs its state machine on its own render thread.
 */
public class ThreadedRenderLoop extends RenderLoop {
    /**
     * Holds the loop lock except while waiting, so each tick sees a state no other thread is
     * changing. It ticks back to back while tick returns true and exits once stopped.
     */
    private final Thread renderThread = new Thread() {
        @Override
        public void run() {
            synchronized (ThreadedRenderLoop.this) {
                while (true) {
                    if (currentState.tick() == true) {
                        // Also wakes the constructor and releaseAndWait, which block on state
                        // changes.
                        ThreadedRenderLoop.this.notifyAll();
                    } else if (currentState == stoppedState) {
                        return;
                    } else try {
                        // wait for the next state change
                        ThreadedRenderLoop.this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    };

    public ThreadedRenderLoop() {
        // Moves to STARTING before the thread exists; the thread's first tick then reaches
        // WAIT_FOR_RESOURCES.
        currentState.start();

        // Synchronously start this thread (by handshake) so that we know everything is initialized
        // and it's safe to use methods regardless of timing.
        renderThread.start();
        synchronized (this) {
            while (currentState != waitState) {
                try {
                    this.wait();
                } catch (InterruptedException error) {
                }
            }
        }
    }

    public void shutdown() {
        synchronized (this) {
            if (currentState.stop()) {
                // notify the render thread about our state transition request
                this.notifyAll();
            }
        }
        // wait for the render thread to finish
        while (true) {
            // Joins without holding the lock so the render thread can finish stopping. Interrupts
            // are ignored, so this returns only after the thread has exited.
            try {
                renderThread.join();
                break;
            } catch (InterruptedException e) {
            }
        }
    }

    public synchronized void attachSurface(Object object) {
        if (currentState.attachSurface(object)) {
            this.notifyAll();
        }
    }

    public synchronized void releaseAndWait() {
        if (currentState.detach()) {
            this.notifyAll();
        }
        // Blocks until the render thread has unbound the surface, so it is no longer current
        // anywhere when this returns.
        while (currentState == surfaceDetachingState) {
            try {
                this.wait();
            } catch (InterruptedException error) {
            }
        }
    }

    public synchronized void post(Runnable task) {
        if (currentState.post(task)) {
            this.notifyAll();
        }
    }

    public synchronized void requestRender() {
        requestFrame();

        // Notifies even when the count was already non-zero, which just gives a waiting render
        // thread one more tick.
        this.notifyAll();
    }
}
