package com.bk.model;

/**
 * One offline message, shown as a page of DetailedActivity.
 */
public class Message {

    /**
     * text stays null until setText is called; there is no other field.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
