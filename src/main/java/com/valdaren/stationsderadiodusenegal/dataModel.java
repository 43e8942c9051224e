package com.valdaren.stationsderadiodusenegal;

/** A station card of the grid: its name, stream link and icon (an http URL or a drawable name). */
public class dataModel implements ItemInterface {
    String cardName;
    String StreamLink;
    String imageResourceId;

    @Override
    public boolean isSection() {
        // Always false: a station card takes one cell of the grid.
        return false;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getStreamLink() {
        return StreamLink;
    }

    public void setStreamLink(String streamLink) {
        StreamLink = streamLink;
    }

    public String getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(String imageResourceId) {
        this.imageResourceId = imageResourceId;
    }
}
