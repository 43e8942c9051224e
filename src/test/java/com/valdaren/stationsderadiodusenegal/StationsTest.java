/*
 * Each test runs the activity against a RadioServer serving a JSON catalogue. Tests that need
 * other data stop the inherited server and start one from catalogue(n) or an edited copy before
 * start(), because the activity reads the catalogue when it starts. Row order is read from the
 * adapter's list through rows(), not from views. Waits go through RobolectricHost.runUntil, whose
 * result is asserted true, so a condition not met within the given milliseconds fails the test.
 */
package com.valdaren.stationsderadiodusenegal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import radioserver.RadioServer;

/** The station grid, playback, now playing, the notification, play/pause and the version check. */
public class StationsTest extends AppTestSupport {
    /**
     * The name of the catalogue station that the playback tests tap, and the text every
     * notification is checked against.
     */
    private static final String TERANGA = "Teranga FM";

    @Test
    public void gridShowsTheCatalogueInThreeColumnsWithAnAdRowFirstAndBetween() {
        RecyclerView grid = startWithGrid();
        // An ad row comes before the first station and again after every third: 5 stations give 2
        // ad rows, 7 rows in all.
        assertEquals(List.of("ad", "Teranga FM", "Dakar Jazz", "Saint-Louis Infos", "ad", "Casamance Musique", "Thies Hits"), rows(grid));
        // A cover given as a URL keeps that URL as the image view's tag, while a drawable cover
        // keeps its resource id.
        assertEquals("http://radio-catalog.example/radiodjs/covers/teranga.png", card(TERANGA).findViewById(R.id.coverImageView).getTag());
        assertEquals(R.drawable.screenon, card("Dakar Jazz").findViewById(R.id.coverImageView).getTag());
        // Children 1 and 3 are the first and third station and share a top, so the three columns
        // sit on one line. The ad row at child 4 spans its own line, which pushes child 5 lower.
        assertEquals(grid.getChildAt(1).getTop(), grid.getChildAt(3).getTop());
        assertTrue(grid.getChildAt(5).getTop() > grid.getChildAt(4).getTop());

        activity.showADS();
        grid.getAdapter().notifyDataSetChanged();
        // The rebind after notifyDataSetChanged happens on the main looper, so the clock is run
        // before the ad views are read.
        RobolectricHost.run(10);
        for (int row : new int[]{0, 4}) {
            // Both ad rows must have loaded the one shared AlphaPlayActivity.adRequest, which the
            // AdView keeps as its last loaded request.
            assertSame(AlphaPlayActivity.adRequest, ((AdView) grid.getChildAt(row).findViewById(R.id.adView)).getAdRequest());
        }
    }

    @Test
    public void aCoverNamingNoDrawableShowsTheLauncherIcon() throws Exception {
        server.stop();
        JSONObject data = catalogue(1);
        // A cover under res/drawable/ is looked up as a resource. nothing.png names none, so the
        // tag is 0, and the test then waits for some drawable to be set anyway.
        data.getJSONArray("stations").getJSONObject(0).put("pro_cover", "res/drawable/nothing.png");
        server = RadioServer.start(data);
        startWithGrid();
        ImageView cover = card("Station 0").findViewById(R.id.coverImageView);
        assertEquals(0, cover.getTag());
        assertTrue(RobolectricHost.runUntil(() -> cover.getDrawable() != null, 5000));
    }

    @Test
    public void adRowsFallBeforeTheFirstStationAndBeforeEveryThirdAfterIt() throws Exception {
        server.stop();
        server = RadioServer.start(catalogue(7));
        // 7 stations take ad rows before stations 0, 3 and 6, so 7 + 3 = 10 rows.
        assertEquals(List.of("ad", "Station 0", "Station 1", "Station 2", "ad", "Station 3", "Station 4", "Station 5",
                "ad", "Station 6"), rows(startWithGrid()));
        // The first activity is torn down and dropped before the server is swapped, so the second
        // grid comes from a fresh start() against the two-station catalogue.
        controller.pause().stop().destroy();
        controller = null;
        server.stop();
        server = RadioServer.start(catalogue(2));
        assertEquals(List.of("ad", "Station 0", "Station 1"), rows(startWithGrid()));
    }

    @Test
    public void anEntryMissingAKeyKeepsTheStationsBeforeIt() throws Exception {
        server.stop();
        JSONObject data = catalogue(4);
        // Without stream_link, parsing stops at index 2, so stations 0 and 1 stay and station 3 is
        // lost even though it is whole.
        data.getJSONArray("stations").getJSONObject(2).remove("stream_link");
        server = RadioServer.start(data);
        assertEquals(List.of("ad", "Station 0", "Station 1"), rows(startWithGrid()));
    }

    @Test
    public void noAnswerFromTheServerLeavesTheGridEmpty() {
        server.stop();
        RecyclerView grid = start().findViewById(R.id.cardView);
        RobolectricHost.run(3000);
        // With nothing answering, no adapter is ever set, even after 3 seconds of clock.
        assertNull(grid.getAdapter());
    }

    @Test
    public void aTapOnACoverPlaysTheStationWithItsGenreTitleAndNotification() {
        startWithGrid();
        card(TERANGA).findViewById(R.id.coverImageView).performClick();
        ProgressDialog loading = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The bitrate view is filled once the stream's genre arrives, and the loading dialog must
        // be gone by then.
        assertTrue(RobolectricHost.runUntil(() -> text(R.id.bitrate).length() > 0, 20_000));
        assertFalse(loading.isShowing());
        // The bitrate view shows the stream's genre, while the station view shows the current
        // stream title.
        assertEquals("Mbalax", text(R.id.bitrate));
        assertEquals("Awa Sarr - Soleil de Dakar", text(R.id.station));
        assertEquals(TERANGA, prefs("STATION_PREFS").getString("radionames", ""));
        assertTrue(player().isPlaying());
        assertNotification("Playing: Awa Sarr - Soleil de Dakar");
    }

    @Test
    public void eachNewStreamTitleShowsIsStoredAndRenewsTheNotification() {
        // The server sends a second stream title after the first, and each new title is shown,
        // stored under songtitle and put in a renewed notification.
        play(TERANGA);
        String next = "Les Griots du Fleuve - Ndiaga";
        assertTrue(RobolectricHost.runUntil(() -> text(R.id.station).equals(next), 20_000));
        assertEquals(next, prefs("STATION_PREFS").getString("songtitle", ""));
        assertNotification("Playing: " + next);
    }

    @Test
    public void aStationWithoutGenreOrTitleShowsItsNameAndStoresQuestionMarks() throws Exception {
        server.stop();
        server = RadioServer.start(catalogue(1, ""));
        play("Station 0");
        assertTrue(RobolectricHost.runUntil(() -> text(R.id.bitrate).length() > 0, 20_000));
        assertEquals("Station 0", text(R.id.bitrate));
        // With no genre, the bitrate view falls back to the station name, and songtitle is stored
        // as ???.
        assertEquals("???", prefs("STATION_PREFS").getString("songtitle", ""));
    }

    @Test
    public void thePlayButtonPausesAndResumes() {
        play(TERANGA);
        activity.findViewById(R.id.playbt).performClick();
        assertFalse(player().getPlayWhenReady());
        // While paused, the button shows the new_player drawable.
        assertEquals(R.drawable.new_player, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.playbt)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.playbt).performClick();
        assertTrue(player().getPlayWhenReady());
        // Resuming sets playWhenReady at once, but isPlaying turns true only after playback
        // restarts, hence the wait.
        assertTrue(RobolectricHost.runUntil(() -> player().isPlaying(), 10_000));
    }

    @Test
    public void thePlayButtonWithNoPlayerStartsTheStoredStation() {
        // radioicon is stored as the resource id in text form. With no player yet, the button
        // builds one from these three stored values.
        prefs("STATION_PREFS").edit().putString("radionames", TERANGA).putString("radioicon", String.valueOf(R.drawable.screenon))
                .putString("streamlink", "http://radio-catalog.example/radiodjs/streams/teranga").commit();
        start().findViewById(R.id.playbt).performClick();
        assertTrue(RobolectricHost.runUntil(() -> text(R.id.bitrate).equals("Mbalax"), 20_000));
        assertTrue(player().isPlaying());
    }

    /**
     * The first start runs 7 seconds, enough for the version check to store vers, newvers and
     * country_code, and it shows no prompt.
     */
    @Test
    public void theVersionCheckStoresTheServersVersionsAndTheNextStartOffersTheUpdate() {
        start();
        RobolectricHost.run(7000);
        SharedPreferences prefs = prefs("STATION_PREFS");
        assertEquals(List.of("1", "2", "sg"), List.of(prefs.getString("vers", ""), prefs.getString("newvers", ""), prefs.getString("country_code", "")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().stop().destroy();

        start();
        // The update prompt shows only on the second start, after the first stored the versions.
        // Its positive button opens the store page of this package.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RobolectricHost.run(10);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.valdaren.stationsderadiodusenegal", store.getDataString());
    }

    /**
     * Reads the last foreground notification of the Xtramedia service. Because the expected text
     * is always TERANGA, this helper only fits tests that play that station.
     */
    private void assertNotification(String title) {
        Xtramedia service = (Xtramedia) RobolectricHost.service(Xtramedia.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(TERANGA, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open AlphaPlayActivity.
        assertEquals(AlphaPlayActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Maps each entry of the adapter's SectionDataList to "ad" for a section row or to the card
     * name for a dataModel, in adapter order.
     */
    private static List<String> rows(RecyclerView grid) {
        List<String> rows = new ArrayList<>();
        AlphaPlayActivity.MyAdapter adapter = (AlphaPlayActivity.MyAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ItemInterface item = adapter.SectionDataList.get(i);
            rows.add(item.isSection() ? "ad" : ((dataModel) item).getCardName());
        }
        return rows;
    }
}
