/*
 * Checks what a first launch through start() leaves behind. The main views must be in the layout
 * and the swipe surface must hold an XPanel as its first child. The activity must have asked for
 * RECORD_AUDIO and set the keep-screen-on window flag, and the swipe hint must be visible at once
 * and invisible once the clock has moved on.
 */
package com.valdaren.stationsderadiodusenegal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;

public class StartTest extends AppTestSupport {
    @Test
    public void startShowsTheScreenAsksForTheMicrophoneAndHidesTheSwipeHint() {
        start();
        for (int id : new int[]{R.id.player_view, R.id.adView, R.id.screenon, R.id.progress_bar, R.id.alarm,
                R.id.station, R.id.bitrate, R.id.cardView, R.id.playbt}) {
            assertNotNull(activity.findViewById(id));
        }
        assertTrue(((ViewGroup) activity.findViewById(R.id.swipe_surface)).getChildAt(0) instanceof XPanel);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The flag is one bit of the window's flags, so masking with it gives zero only when the
        // flag is unset.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View swipeHint = activity.findViewById(R.id.swipe);
        assertEquals(View.VISIBLE, swipeHint.getVisibility());
        // Runs 10.5 seconds of clock, which proves only that the hint is hidden by then, not the
        // exact delay.
        RobolectricHost.run(10_500);
        assertEquals(View.INVISIBLE, swipeHint.getVisibility());
    }
}
