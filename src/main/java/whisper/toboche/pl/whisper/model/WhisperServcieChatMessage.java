package whisper.toboche.pl.whisper.model;

/**
 * The body of POST /messages: a text for the user with the receiver id.
 */
public class WhisperServcieChatMessage {
    private String receiver;
    private String text;

    public WhisperServcieChatMessage(String receiver, String text) {
        this.receiver = receiver;
        this.text = text;
    }
}
