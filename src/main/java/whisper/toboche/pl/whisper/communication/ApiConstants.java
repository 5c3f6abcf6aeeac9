package whisper.toboche.pl.whisper.communication;

public class ApiConstants {

    /**
     * Both hosts hold the same value, but each service reads its own constant.
     */
    public static final String WHISPER_API_BASE_URL = "https://api.app.example";

    public static final String IMAGE_API_BASE_URL = "https://api.app.example";



}
