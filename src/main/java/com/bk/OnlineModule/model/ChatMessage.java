package com.bk.OnlineModule.model;

import java.util.ArrayList;

/**
 * One online message: its text, its id (the paging cursor) and the feed type it came from.
 */
public class ChatMessage {

    private String text;
    private int id;
    private int type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The list the feeds show when there is no network.
     */
    public ArrayList<Object> createSampleMessages() {
        // Three fixed texts, so the sample list always holds exactly three messages.
        String[] texts = {
                "दोस्ती वो नहीं जो जान देती है,\nदोस्ती वो है जो मुस्कान देती है।",
                "ज़िंदगी हर पल कुछ नया सिखाती है।",
                "मुस्कुराते रहिए, यही सबसे अच्छा जवाब है।"
        };
        ArrayList<Object> messages = new ArrayList<Object>();
        for (int i = 0; i < texts.length; i++) {
            ChatMessage message = new ChatMessage();
            message.setText(texts[i]);
            // Ids run 1, 2, 3 in list order; type is never set here and stays 0.
            message.setId(i + 1);
            messages.add(message);
        }
        return messages;
    }
}
