package whisper.toboche.pl.whisper.model;

/**
 * One result of the image search.
 */
public class ImageUrl {
    private String url;

    public String getUrl() {
        return url;
    }
}
