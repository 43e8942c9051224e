/*
 * The start: the app in its host, Robolectric. It starts the stand-in servers, opens
 * AlphaPlayActivity as the launcher would, shows the screen (its texts, and PNGs under
 * target/start), plays the first station, swipes the visualizer and presses Back.
 * Run with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.valdaren.stationsderadiodusenegal;

import android.Manifest;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import radioserver.RadioServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes view.draw paint real pixels, which the saved PNGs depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Relative path, so the images land under the directory the test runs from.
     */
    private static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        RadioServer server = RadioServer.start();
        try {
            // Must run before the activity is built, because it clears the tracked services and
            // registers the MP3 decoder the player will look up.
            RobolectricHost.prepare();
            // The permission is granted before setup, so the activity starts with the permission
            // already held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ActivityController<AlphaPlayActivity> controller = Robolectric.buildActivity(AlphaPlayActivity.class).setup();
            AlphaPlayActivity activity = controller.get();
            XPanel panel = (XPanel) ((ViewGroup) activity.findViewById(R.id.swipe_surface)).getChildAt(0);
            // Creating the surface first runs the panel's surface callbacks; the host's visualizer
            // lookup only works while that surface exists.
            RobolectricHost.setSurface(panel, true);
            // The device's output mix: a test tone, since the host's decoder makes silence.
            Visualizer visualizer = RobolectricHost.visualizer(panel);
            ((ShadowVisualizer) Shadow.extract(visualizer)).setSource(new ShadowVisualizer.VisualizerSource() {
                @Override
                public int getWaveForm(byte[] waveform) {
                    for (int i = 0; i < waveform.length; i++) {
                        // Two sines around 128 with amplitudes 60 and 40 stay within 28..228, so
                        // each value fits an unsigned 8-bit sample. At i = 0 the value is exactly
                        // 128.
                        waveform[i] = (byte) (128 + 60 * Math.sin(i / 9.0) + 40 * Math.sin(i / 2.5));
                    }
                    return Visualizer.SUCCESS;
                }
            });
            RecyclerView grid = activity.findViewById(R.id.cardView);
            // Turns the host for up to 10 000 ms until the grid has laid out at least one child.
            RobolectricHost.runUntil(() -> grid.getChildCount() > 0, 10_000);
            System.out.println("== The screen after start");
            printTexts(activity.getWindow().getDecorView());
            savePng(activity.getWindow().getDecorView(), "screen.png");

            // Child 1, not child 0, is taken as the first station card.
            View firstCard = grid.getChildAt(1);
            String station = ((TextView) firstCard.findViewById(R.id.titleTextView)).getText().toString();
            System.out.println("== A tap on the cover of " + station);
            firstCard.findViewById(R.id.coverImageView).performClick();
            TextView title = activity.findViewById(R.id.station);
            String shown = "";
            // Polls up to 150 times at 100 ms of host time, about 15 s, and prints only when the
            // station line changes, so each state is reported once.
            for (int waited = 0; waited < 150; waited++) {
                RobolectricHost.run(100);
                if (!title.getText().toString().equals(shown)) {
                    shown = title.getText().toString();
                    // The service is null until the host has started it, so the notification is
                    // read only when it exists.
                    Xtramedia service = (Xtramedia) RobolectricHost.service(Xtramedia.class);
                    Notification notification = service == null ? null : shadowOf(service).getLastForegroundNotification();
                    System.out.println("station line: " + shown + " | bitrate line: " + ((TextView) activity.findViewById(R.id.bitrate)).getText()
                            + (notification == null ? "" : " | notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
                }
            }
            savePng(activity.getWindow().getDecorView(), "playing.png");

            System.out.println("== The visualizer: a swipe steps through its modes");
            // One strip holds seven frames stacked vertically, each the panel's height.
            Bitmap frames = Bitmap.createBitmap(panel.getWidth(), panel.getHeight() * 7, Bitmap.Config.ARGB_8888);
            Canvas strip = new Canvas(frames);
            strip.drawColor(0xff000000);
            for (int mode = 0; mode < 7; mode++) {
                System.out.println("mode " + AlphaPlayActivity.changer);
                Bitmap frame = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
                // Loads data before drawing, the same order the draw loop uses each frame.
                panel.getData();
                panel.onDraw(new Canvas(frame));
                strip.drawBitmap(frame, 0, panel.getHeight() * mode, null);
                // Flings alternate left on even steps and right on odd steps, and each one should
                // move the printed mode on.
                RobolectricHost.fling(activity.findViewById(R.id.swipe_surface), mode % 2 == 0);
            }
            writePng(frames, "visualizer.png");

            System.out.println("== Back");
            activity.onBackPressed();
            // The surface is destroyed before the lifecycle teardown, as it would be on a device.
            RobolectricHost.setSurface(panel, false);
            controller.pause().stop().destroy();
            // A final turn lets the host handle any service stop the app asked for, which the last
            // line reports.
            RobolectricHost.run(100);
            System.out.println("finishing: " + activity.isFinishing() + ", notification service running: " + (RobolectricHost.service(Xtramedia.class) != null));
        } finally {
            server.stop();
        }
    }

    /**
     * Skips a non-visible view together with its whole subtree, since children are never visited.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void savePng(View view, String name) throws IOException {
        // The bitmap takes the view's current size; a view not yet laid out with width or height 0
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        writePng(bitmap, name);
    }

    private static void writePng(Bitmap bitmap, String name) throws IOException {
        OUT.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(OUT, name));
    }
}
