package com.valdaren.stationsderadiodusenegal;

/** Track selection for the player; the activity keeps a field of this type and calls nothing on it. */
public class TrackSelectionHelper {
}
