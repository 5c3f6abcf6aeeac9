/*
 * A chat message: its text, the sender's id and the time it was created, readable only through
 * getters.
 */
package whisper.toboche.pl.whisper.model;

import java.util.Date;

public class ChatMessage {
    private String text;
    private String senderId;
    private Date createdAt;

    public String getText() {
        return text;
    }

    public String getSenderId() {
        return senderId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
