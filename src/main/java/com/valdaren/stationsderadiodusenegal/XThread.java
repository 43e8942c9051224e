package com.valdaren.stationsderadiodusenegal;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/** The visualizer's draw loop: while running, the panel takes its data and draws on the surface. */
public class XThread extends Thread {
    private static final long FRAME_MS = 16;
    private final SurfaceHolder surfaceHolder;
    private final XPanel panel;
    /**
     * Volatile, so setRunning(false) from another thread is seen by the loop.
     */
    private volatile boolean running;

    public XThread(SurfaceHolder surfaceHolder, XPanel panel) {
        this.surfaceHolder = surfaceHolder;
        this.panel = panel;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** Nothing to keep: the panel draws to the size of the canvas that each frame locks. */
    public void setSurfaceSize(int width, int height) {
    }

    @Override
    public void run() {
        while (running) {
            Canvas canvas = surfaceHolder.lockCanvas();
            // lockCanvas gives null while the surface isn't ready; that frame is skipped, but the
            // loop still sleeps.
            if (canvas != null) {
                try {
                    // The holder's lock spans getData and onDraw, so code synchronizing on the
                    // same holder cannot run between them.
                    synchronized (surfaceHolder) {
                        panel.getData();
                        panel.onDraw(canvas);
                    }
                } finally {
                    // In finally, so a throw while drawing never leaves the canvas locked.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                // At most about 60 frames a second; drawing time comes on top of the 16 ms.
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the loop without waiting for setRunning(false).
                return;
            }
        }
    }
}
