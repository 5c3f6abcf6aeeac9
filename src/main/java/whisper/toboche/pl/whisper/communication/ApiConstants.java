package whisper.toboche.pl.whisper.communication;

public class ApiConstants {

    /**
     * Both hosts hold the same value, but each service reads its own constant. The system property
     * whisper.api.url points both elsewhere, at the stand-in backend for instance.
     */
    public static final String WHISPER_API_BASE_URL = System.getProperty("whisper.api.url", "https://api.app.example");

    public static final String IMAGE_API_BASE_URL = System.getProperty("whisper.api.url", "https://api.app.example");



}
