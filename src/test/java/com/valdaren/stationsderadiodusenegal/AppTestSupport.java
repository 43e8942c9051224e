package com.valdaren.stationsderadiodusenegal;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import radioserver.RadioServer;

/** Starts the stand-in server and the app as its host does, and ends both after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected RadioServer server;
    protected ActivityController<AlphaPlayActivity> controller;
    protected AlphaPlayActivity activity;

    @Before
    public void startServer() throws Exception {
        RobolectricHost.prepare();
        // data() is read here, in @Before, so a subclass overriding it must not depend on state
        // set later in the test.
        server = data() == null ? RadioServer.start() : RadioServer.start(data());
    }

    /** The server's data; null for the data file. */
    protected JSONObject data() throws Exception {
        return null;
    }

    @After
    public void stopAll() {
        // Null when the test never started an activity.
        if (controller != null) {
            // The state is read once before any step, and only the steps still due are taken. A
            // resumed activity gets pause, stop and destroy; a test that already destroyed it gets
            // none.
            Lifecycle.State state = activity.getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                controller.stop();
            }
            if (state != Lifecycle.State.DESTROYED) {
                controller.destroy();
            }
        }
        // Stopped after the activity, so nothing in the app can still be talking to it during
        // teardown.
        server.stop();
    }

    protected AlphaPlayActivity start() {
        // setup drives create, start and resume, so the activity is visible and resumed on return.
        controller = Robolectric.buildActivity(AlphaPlayActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected RecyclerView startWithGrid() {
        RecyclerView grid = start().findViewById(R.id.cardView);
        // Fails the test if no grid child appears within 10 000 ms of host time.
        assertTrue(RobolectricHost.runUntil(() -> grid.getChildCount() > 0, 10_000));
        return grid;
    }

    /** The card of the station with that name in the grid. */
    protected View card(String name) {
        RecyclerView grid = activity.findViewById(R.id.cardView);
        // Only children the RecyclerView has laid out are searched, so a station scrolled off
        // screen is reported as missing.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.titleTextView);
            // Children without a title view are skipped rather than failing.
            if (title != null && title.getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name);
    }

    /** Taps the station's cover and waits until its stream plays. */
    protected void play(String name) {
        // Starts a fresh activity, so a test that already started one gets a second.
        startWithGrid();
        card(name).findViewById(R.id.coverImageView).performClick();
        // Waits up to 20 000 ms for the player to exist and be playing.
        assertTrue(RobolectricHost.runUntil(() -> player() != null && player().isPlaying(), 20_000));
    }

    protected SimpleExoPlayer player() {
        // Read by reflection from the activity's private field named player; the tests treat null
        // as released.
        return ReflectionHelpers.getField(activity, "player");
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A catalogue of stations "Station 0".., each streaming the titles given, without a genre. */
    protected static JSONObject catalogue(int stations, String... titles) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < stations; i++) {
            // Every station gets the same titles and cover and an empty date. The version entry
            // has old and new both set to 1.
            list.put(new JSONObject().put("station_name", "Station " + i).put("date", "")
                    .put("stream_link", "http://radio-catalog.example/radiodjs/streams/" + i)
                    .put("pro_cover", "res/drawable/screenon.png").put("titles", new JSONArray(titles)));
        }
        return new JSONObject().put("stations", list)
                .put("version", new JSONArray().put(new JSONObject().put("old_ver", "1").put("new_ver", "1")));
    }
}
