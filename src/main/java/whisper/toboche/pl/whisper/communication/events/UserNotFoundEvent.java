package whisper.toboche.pl.whisper.communication.events;

/**
 * Posted when the server no longer knows the stored user.
 */
public class UserNotFoundEvent {
    private final String message;

    public UserNotFoundEvent(String message) {
        this.message = message;
    }
}
