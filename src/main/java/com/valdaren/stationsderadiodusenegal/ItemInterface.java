package com.valdaren.stationsderadiodusenegal;

/** An item of the station grid: a station card, or an ad section that spans the row. */
public interface ItemInterface {
    /**
     * True for an ad section, which spans the whole row; false for a station card, which takes one
     * cell.
     */
    boolean isSection();
}
