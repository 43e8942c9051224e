/*
 * The host's part of running the app under Robolectric, used by the start (Launcher) and the tests:
 * the device's MPEG audio decoder, an audio output whose playback head moves with the clock, the
 * surface that the device makes for a SurfaceView, and the main looper turning.
 */
package com.valdaren.stationsderadiodusenegal;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class RobolectricHost {
    private static final String DECODER = "OMX.google.mp3.decoder";

    /**
     * Keyed by class name: one controller per service class, as the system keeps one instance.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private RobolectricHost() {
    }

    /** A fresh device: no services running, and an MP3 decoder that makes each input buffer a frame of 16-bit PCM. */
    public static void prepare() {
        // The map is static and outlives a test, so every prepare starts from no services.
        services.clear();
        // ExoPlayer caches decoder lookups; cleared so it finds the decoder registered below.
        MediaCodecUtil.clearDecoderInfoCache();
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build());
        // Input buffers of 4096 bytes, output of 4608. Each non-empty input is consumed whole and
        // yields 4608 zero bytes, so playback is silence.
        ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(4096, 4608, (in, out) -> {
            if (in.hasRemaining()) {
                // An empty input, as at end of stream, yields no output.
                in.position(in.limit());
                out.put(new byte[4608]);
            }
        }));
    }

    /**
     * Turns the main looper for about the given Robolectric time, leaving real time to the app's
     * threads, and starts and stops the services that the app asks for, as the system does.
     */
    public static void run(long millis) {
        // Steps of 10 ms, rounded up: run(15) idles 20 ms, and 0 or less does nothing.
        for (long done = 0; done < millis; done += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
            // The first start of a class creates its service; later starts reuse the controller
            // and only deliver onStartCommand.
            for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
                services.computeIfAbsent(intent.getComponent().getClassName(), name -> Robolectric.buildService(serviceClass(name)).create())
                        .withIntent(intent).startCommand(0, 1);
            }
            // A stop for a service that isn't running is ignored.
            for (Intent intent; (intent = application.getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            try {
                // 2 ms of real time per step lets the app's own threads progress: run(1000) sleeps
                // at least 200 ms.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller and returns early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the app, as run does, until the condition holds or the time is up; whether it holds. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        // The condition is checked before each 50 ms step, and once more after the time is up.
        for (long done = 0; done < millis && !condition.getAsBoolean(); done += 50) {
            run(50);
        }
        return condition.getAsBoolean();
    }

    /** The running service of that class, or null. */
    public static Service service(Class<? extends Service> serviceClass) {
        ServiceController<? extends Service> service = services.get(serviceClass.getName());
        return service == null ? null : service.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // An unknown service class is treated as a setup error, not skipped.
            throw new IllegalStateException(e);
        }
    }

    /** A finger's fling across the view, to the left or to the right. */
    public static void fling(View view, boolean toLeft) {
        long now = SystemClock.uptimeMillis();
        // 280 px along y = 50 in 100 ms (2800 px/s), well above OnSwipeTouchListener's 100 px and
        // 100 px/s thresholds.
        float from = toLeft ? 300 : 20;
        float to = toLeft ? 20 : 300;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 50, 0));
    }

    /** The Visualizer through which the panel captures the output mix, while its surface exists. */
    public static Visualizer visualizer(XPanel panel) {
        // Reads the fields grabAudio and visualizer by name, so renaming either breaks this only
        // at run time.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "grabAudio"), "visualizer");
    }

    /** Makes the surface of the view, as the device does when it is shown, or destroys it. */
    public static void setSurface(SurfaceView view, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
                // Reports the view's current size, which is 0 before layout.
                callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** An audio output that plays the written frames at the track's sample rate, by the clock. */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        @RealObject
        private AudioTrack realTrack;
        private long head;
        private long headAtPlay;
        private long playSince;

        @Override
        @Implementation
        protected void play() {
            super.play();
            // Playing resumes from the current head, so a pause keeps the position.
            headAtPlay = head;
            playSince = SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected void flush() {
            super.flush();
            // A flush discards the written frames, so the head restarts at 0.
            head = 0;
            headAtPlay = 0;
            playSince = SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            // Advances only while playing, by elapsed time: at 44100 Hz, 500 ms adds 22050 frames,
            // never more than the frames written (super's position).
            if (realTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                long played = headAtPlay + (SystemClock.uptimeMillis() - playSince) * realTrack.getSampleRate() / 1000;
                head = Math.min(super.getPlaybackHeadPosition(), played);
            }
            // Outside playing, the last computed head is returned unchanged.
            return (int) head;
        }
    }
}
