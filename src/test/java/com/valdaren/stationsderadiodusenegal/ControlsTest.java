package com.valdaren.stationsderadiodusenegal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Favourites, the sleep timer, keep-screen-on, share/rate/menu, ads and consent, the permission answer, Back. */
public class ControlsTest extends AppTestSupport {
    /**
     * A station name the default server data must contain.
     */
    private static final String TERANGA = "Teranga FM";
    /**
     * The store link that the rate button and the menu are expected to open.
     */
    private static final String STORE = "market://details?id=com.valdaren.stationsderadiodusenegal";

    @Test
    public void theHeartAddsAndRemovesAFavouriteAndTheGridShowsStoredOnesFull() {
        startWithGrid();
        ImageView heart = card(TERANGA).findViewById(R.id.likeImageView);
        heart.performClick();
        String icon = "http://radio-catalog.example/radiodjs/covers/teranga.png";
        assertEquals(TERANGA + ",http://radio-catalog.example/radiodjs/streams/teranga," + icon + "," + icon + "," + icon,
                prefs(AlphaPlayActivity.MyheartPref).getString(TERANGA, ""));
        assertEquals(R.drawable.addfav_l, heart.getTag());
        assertEquals(TERANGA + " added to favourites", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        startWithGrid();
        heart = card(TERANGA).findViewById(R.id.likeImageView);
        assertEquals(R.drawable.addfav_l, heart.getTag());
        assertEquals(R.drawable.addfav_w, card("Dakar Jazz").findViewById(R.id.likeImageView).getTag());
        heart.performClick();
        assertFalse(prefs(AlphaPlayActivity.MyheartPref).contains(TERANGA));
        assertEquals(R.drawable.addfav_w, heart.getTag());
        assertEquals(TERANGA + " removed from favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSleepTimerCountsDownThenStopsPlaybackAndClosesTheAppWithWifiOff() {
        play(TERANGA);
        setTimer(R.id.fivecheckbox, R.id.wificheckbox);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(text(R.id.station), text(R.id.station).matches("00:03:5[89]"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        // A short host turn lets the stop-service request be handled before the service is
        // checked.
        RobolectricHost.run(10);
        assertTrue(activity.isFinishing());
        assertNull(player());
        assertNull(RobolectricHost.service(Xtramedia.class));
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void aTapOnTheAlarmWhileTheTimerRunsCancelsIt() {
        // The stored station name is what the station line is expected to show once the timer is
        // cancelled.
        prefs("STATION_PREFS").edit().putString("radionames", TERANGA).commit();
        start();
        setTimer(R.id.tencheckbox);
        activity.findViewById(R.id.alarm).performClick();
        assertEquals(TERANGA, text(R.id.station));
        // Eleven minutes is past the cancelled 10-minute timer, so nothing may close the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertFalse(activity.isFinishing());
        assertEquals(TERANGA, text(R.id.station));
    }

    @Test
    public void onlyTheFiveDurationsStartATimerAndAnUntickedWifiBoxLeavesWifiOn() {
        start();
        int[][] durations = {{5, 300_000}, {10, 600_000}, {15, 900_000}, {30, 1_800_000}, {60, 3_600_000}};
        for (int[] duration : durations) {
            activity.checkTime(String.valueOf(duration[0]));
            assertEquals(duration[1], activity.startTime);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(text(R.id.station), text(R.id.station).matches("01:00:00|00:59:59"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(text(R.id.station), text(R.id.station).matches("00:58:5[89]"));
        controller.pause().stop().destroy();

        start();
        // 20 and the empty string are not among the five durations, so two hours later the
        // activity must still be open.
        activity.checkTime("20");
        activity.checkTime("");
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(2));
        assertFalse(activity.isFinishing());

        // Clicking the wifi box twice leaves it unticked, which must store "light" and leave wifi
        // on when the timer closes the app after 5 minutes.
        setTimer(R.id.fivecheckbox, R.id.wificheckbox, R.id.wificheckbox);
        assertEquals("light", prefs("WIFI_ON_OFF").getString("wifi_state", ""));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertTrue(activity.isFinishing());
        assertTrue(wifi().isWifiEnabled());
    }

    @Test
    public void theScreenButtonTogglesKeepScreenOnAndTheNextStartHonoursIt() {
        start().findViewById(R.id.screenon).performClick();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("off", android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("screen", ""));
        controller.pause().stop().destroy();

        start();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(R.drawable.screenoff, shadowOf(((ImageView) activity.findViewById(R.id.screenon)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.screenon).performClick();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void shareSendsTheStoreLinkRateAndTheMenuOpenTheStoreAndExitCloses() {
        ViewGroup controls = (ViewGroup) start().findViewById(R.id.alarm).getParent();
        controls.getChildAt(2).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.valdaren.stationsderadiodusenegal&hl=en_GB"));
        controls.getChildAt(3).performClick();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownConsentInTheEeaShowsTheFormWhoseCloseLoadsNonPersonalizedAds() {
        start();
        RobolectricHost.run(100);
        assertEquals("1", AlphaPlayActivity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals("1", interstitial().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void outsideTheEeaAdsLoadAtOnceAndEveryThirdCoverTapShowsTheInterstitial() {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        startWithGrid();
        assertNull(AlphaPlayActivity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
        for (String station : new String[]{TERANGA, "Dakar Jazz", TERANGA}) {
            assertEquals(0, interstitial().getShowCount());
            card(station).findViewById(R.id.coverImageView).performClick();
            RobolectricHost.run(50);
        }
        assertEquals(1, interstitial().getShowCount());
        assertEquals(2, interstitial().getLoadCount());
    }

    @Test
    public void aReturningNonPersonalizedUserInTheEeaGetsNonPersonalizedAdsAlsoAfterAnInterstitial() {
        prefs("consent_information").edit().putString("consent_status", "NON_PERSONALIZED").commit();
        startWithGrid();
        assertEquals("1", AlphaPlayActivity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        for (String station : new String[]{TERANGA, "Dakar Jazz", TERANGA}) {
            card(station).findViewById(R.id.coverImageView).performClick();
            RobolectricHost.run(50);
        }
        assertEquals(2, interstitial().getLoadCount());
        assertEquals("1", interstitial().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void theFirstGrantRestartsTheActivityOnceAndADenialSaysSo() {
        start();
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        grant(PackageManager.PERMISSION_GRANTED);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        start();
        grant(PackageManager.PERMISSION_GRANTED);
        assertFalse(activity.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        grant(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenKeepsPlayingAndBackStopsTheServiceReleasesThePlayerAndCloses() {
        play(TERANGA);
        assertNotNull(RobolectricHost.service(Xtramedia.class));
        controller.pause().stop();
        RobolectricHost.run(500);
        assertTrue(player().getPlayWhenReady());
        assertEquals(Player.STATE_READY, player().getPlaybackState());
        controller.start().resume();

        activity.onBackPressed();
        RobolectricHost.run(10);
        assertTrue(activity.isFinishing());
        assertNull(player());
        assertNull(RobolectricHost.service(Xtramedia.class));
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    private void grant(int result) {
        // Request code 1 with RECORD_AUDIO and the given result, the same shape of answer the
        // tests treat as the app's own request.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{result});
    }

    /** Opens the sleep timer's dialog, clicks the boxes given and presses Set. */
    private void setTimer(int... boxes) {
        // Each id is clicked in order, so an id given twice toggles its box back off. The final
        // idle runs whatever Set posted to the main looper.
        activity.findViewById(R.id.alarm).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int box : boxes) {
            ((CheckBox) dialog.findViewById(box)).performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private InterstitialAd interstitial() {
        // Read by reflection from the activity's private field named mInterstitialAd.
        return ReflectionHelpers.getField(activity, "mInterstitialAd");
    }

    private static WifiManager wifi() {
        // Taken from the application context, so it reflects wifi changes the app makes from any
        // activity.
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }
}
