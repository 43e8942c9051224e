/*
 * Tests the XPanel visualizer and the swipe modes kept in the static AlphaPlayActivity.changer. A
 * ShadowVisualizer source stands for the output mix, filled with a given waveform repeated through
 * setSource. Raising and ending the panel's surface through RobolectricHost.setSurface starts and
 * stops capture and the draw thread. litPixels sets a mode, pulls data through getData and draws
 * one frame into a bitmap, then counts the lit pixels, so each mode can be checked without a
 * screen.
 */
package com.valdaren.stationsderadiodusenegal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics make Canvas drawing put real pixels into the bitmap that litPixels counts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest extends AppTestSupport {
    @Test
    public void swipesStepTheModesAroundAndEveryThirdShowsTheInterstitial() {
        start();
        RobolectricHost.run(100);
        // changer is static and survives between tests, so it is reset before counting.
        AlphaPlayActivity.changer = 0;
        View surface = activity.findViewById(R.id.swipe_surface);
        List<Integer> modes = new ArrayList<>();
        for (int swipe = 0; swipe < 8; swipe++) {
            RobolectricHost.fling(surface, swipe % 2 == 0);
            modes.add(AlphaPlayActivity.changer);
        }
        // Flings alternate direction, yet each one moves the mode up by one and wraps from 6 to 0,
        // so there are seven modes: 0→1…6→0→1.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 0, 1), modes);
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "mInterstitialAd");
        // The interstitial shows on the third and sixth of the 8 swipes, so it shows twice.
        assertEquals(2, interstitial.getShowCount());
    }

    @Test
    public void theSurfaceStartsCaptureAndTheDrawLoopAndItsEndStopsThem() {
        XPanel panel = panel();
        // A new surface must enable the Visualizer and start the panel's _thread.
        RobolectricHost.setSurface(panel, true);
        Visualizer visualizer = RobolectricHost.visualizer(panel);
        XThread thread = ReflectionHelpers.getField(panel, "_thread");
        assertTrue(visualizer.getEnabled());
        assertTrue(thread.isAlive());

        byte[] waveform = {0, (byte) 0x80, (byte) 0xFF, 64};
        setSource(panel, waveform);
        panel.getData();
        int[] data = ReflectionHelpers.getField(panel, "data");
        assertEquals(1024, data.length);
        // Each unsigned byte minus 128 gives the samples: 0→-128, 0x80→0, 0xFF→127, 64→-64. The
        // 1024 entries come from the source repeating the 4 bytes.
        assertArrayEquals(new int[]{-128, 0, 127, -64}, java.util.Arrays.copyOf(data, 4));

        RobolectricHost.setSurface(panel, false);
        assertFalse(thread.isAlive());
        // Once the surface ends, the thread is no longer alive when setSurface returns, and
        // grabAudio is dropped.
        assertNull(ReflectionHelpers.getField(panel, "grabAudio"));
    }

    @Test
    public void everyModeDrawsAFrameFromTheCapturedDataAndFromSilence() {
        XPanel panel = panel();
        RobolectricHost.setSurface(panel, true);
        byte[] waveform = new byte[1024];
        for (int i = 0; i < waveform.length; i++) {
            // A sine around 128 with amplitude 100, values 28 to 228, and about 44 samples per
            // period (2π·7).
            waveform[i] = (byte) (128 + 100 * Math.sin(i / 7.0));
        }
        setSource(panel, waveform);
        prefs("STATION_PREFS").edit().putString("radionames", "Teranga FM").commit();
        for (int mode = 0; mode < 7; mode++) {
            // Each mode must light more than 100 pixels from the wave.
            assertTrue("mode " + mode, litPixels(panel, mode) > 100);
        }
        // A single 0x80 byte repeated is a zero sample everywhere. These draws assert nothing and
        // only need to finish without throwing.
        setSource(panel, new byte[]{(byte) 0x80});
        for (int mode = 0; mode < 7; mode++) {
            litPixels(panel, mode);
        }
        RobolectricHost.setSurface(panel, false);
    }

    @Test
    public void aPanelBuiltWithAStyleDrawsToo() {
        // A panel built with the three-argument constructor has no parent layout, so it is given a
        // 400×400 size by hand.
        XPanel panel = new XPanel(start(), null, 0);
        panel.layout(0, 0, 400, 400);
        RobolectricHost.setSurface(panel, true);
        // Alternating 0xFF and 0 gives samples of 127 and -128, the widest swing.
        setSource(panel, new byte[]{(byte) 0xFF, 0});
        assertTrue(litPixels(panel, 3) > 100);
        RobolectricHost.setSurface(panel, false);
    }

    private XPanel panel() {
        start();
        return (XPanel) ((ViewGroup) activity.findViewById(R.id.swipe_surface)).getChildAt(0);
    }

    /** The host's output mix: the waveform given, repeated. */
    private static void setSource(XPanel panel, byte[] waveform) {
        // getWaveForm fills the whole capture buffer by repeating the waveform modulo its length
        // and reports success.
        Visualizer visualizer = RobolectricHost.visualizer(panel);
        ((ShadowVisualizer) Shadow.extract(visualizer)).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] target) {
                for (int i = 0; i < target.length; i++) {
                    target[i] = waveform[i % waveform.length];
                }
                return Visualizer.SUCCESS;
            }
        });
    }

    private static int litPixels(XPanel panel, int mode) {
        AlphaPlayActivity.changer = mode;
        // The frame is sized like the panel, so a panel never laid out would have no size.
        Bitmap frame = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.getData();
        panel.onDraw(new Canvas(frame));
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        int lit = 0;
        for (int pixel : pixels) {
            // A pixel counts as lit only when its alpha and its colour are both non-zero, so
            // opaque black 0xFF000000 and any fully transparent pixel are not counted.
            lit += (pixel >>> 24) != 0 && (pixel & 0xFFFFFF) != 0 ? 1 : 0;
        }
        return lit;
    }
}
