package whisper.toboche.pl.whisper.model;

import java.io.Serializable;
import java.util.List;

/**
 * One whisper: a text over a background image, with its tags, the id of the whisper it replies
 * to, and its likes and replies counts.
 */
public class Whisper implements Serializable {
    private String id;
    private String text;
    private String url;
    private String replyTo;
    private List<String> tags;
    private int likes;
    private int replies;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getLikes() {
        return likes;
    }

    public int getReplies() {
        return replies;
    }
}
