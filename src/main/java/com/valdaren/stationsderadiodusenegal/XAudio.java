/*
 * Wraps an android Visualizer on an audio session and converts its 8-bit waveform captures into
 * signed, scaled ints. The capture size is fixed to resolution in the constructor, while the
 * visualizer is still disabled.
 */
package com.valdaren.stationsderadiodusenegal;

import android.media.audiofx.Visualizer;

/** The visualizer's audio: the waveform of an audio session (0, the output mix) through Visualizer. */
public class XAudio {
    private final Visualizer visualizer;
    private final int resolution;

    public XAudio(int audioSession, int resolution, int scalingMode) {
        this.resolution = resolution;
        visualizer = new Visualizer(audioSession);
        visualizer.setCaptureSize(resolution);
        visualizer.setScalingMode(scalingMode);
    }

    public void start() {
        visualizer.setEnabled(true);
    }

    public void stop() {
        visualizer.setEnabled(false);
    }

    public void release() {
        visualizer.release();
    }

    /** resolution samples, centred on 0 (-128..127), times multiplier / divisor. */
    public int[] getFormattedData(int multiplier, int divisor) {
        byte[] waveform = new byte[resolution];
        visualizer.getWaveForm(waveform);
        int[] data = new int[resolution];
        for (int i = 0; i < resolution; i++) {
            // The Visualizer stores unsigned samples with 128 as silence, and & 0xFF undoes Java's
            // signed byte. A byte of 192 gives 64, and with multiplier 3 and divisor 2 that
            // becomes 96; a divisor of 0 throws ArithmeticException.
            data[i] = ((waveform[i] & 0xFF) - 128) * multiplier / divisor;
        }
        return data;
    }
}
