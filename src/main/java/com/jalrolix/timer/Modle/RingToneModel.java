package com.jalrolix.timer.Modle;

/**
 * One alarm sound in the settings list: its position id, title, URI and whether it is the stored
 * choice.
 */
public class RingToneModel {
    /**
     * All fields are final, so changing the stored choice needs a new instance.
     */
    private final int id;
    private final String ringtonename;
    private final String ringtoneurl;
    private final boolean selected;

    public RingToneModel(int id, String ringtonename, String ringtoneurl, boolean selected) {
        this.id = id;
        this.ringtonename = ringtonename;
        this.ringtoneurl = ringtoneurl;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getRingtonename() {
        return ringtonename;
    }

    public String getRingtoneurl() {
        return ringtoneurl;
    }

    public boolean isSelected() {
        return selected;
    }
}
