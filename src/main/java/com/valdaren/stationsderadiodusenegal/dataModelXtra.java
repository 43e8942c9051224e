package com.valdaren.stationsderadiodusenegal;

/** An ad section of the grid. */
public class dataModelXtra implements ItemInterface {
    String cardName;

    @Override
    public boolean isSection() {
        // Always true: an ad section spans the whole row.
        return true;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }
}
