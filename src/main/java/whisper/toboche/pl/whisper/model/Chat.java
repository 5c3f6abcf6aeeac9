package whisper.toboche.pl.whisper.model;

import java.util.Date;

/**
 * A conversation with another user; id is that user's id.
 */
public class Chat {
    private String id;
    private String userName;
    private Date createdAt;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
