/*
 * Retrofit interface that fetches image URLs for a search string from GET /images through an
 * asynchronous callback.
 */
package whisper.toboche.pl.whisper.communication;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

import whisper.toboche.pl.whisper.model.ImageUrl;

public interface ImageService {

    @GET("/images")
    void getImages(@Query("query") String query, Callback<List<ImageUrl>> callback);

}
