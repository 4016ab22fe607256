package com.obrovio.solar.remotev2.models;

/**
 * A user's name for one item (output, sensor or thermostat), whether it is shown, and its place
 * in the display order. Stored in TinyDB's custom-names map.
 */
public class RenameObject {
    private String name;
    private boolean visible;
    private int position;

    public RenameObject(String name, boolean visible, int position) {
        this.name = name;
        this.visible = visible;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getPosition() {
        return position;
    }
}
