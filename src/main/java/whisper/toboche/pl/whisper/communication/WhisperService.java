/*
 * Retrofit interface for the whisper API: posting, listing and replying to whispers, tags, likes,
 * reports, device registration and chat messages. Methods returning Observable send their request
 * when subscribed. Void methods take a Callback, run asynchronously and report through it. The
 * whisper list methods take a Callback<List<Whisper>>, the type PagedWhisperCallback implements,
 * so it can read the paging headers. List endpoints page with an offset query parameter.
 */
package whisper.toboche.pl.whisper.communication;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

import whisper.toboche.pl.whisper.model.Chat;
import whisper.toboche.pl.whisper.model.ChatMessage;
import whisper.toboche.pl.whisper.model.GcmDeviceId;
import whisper.toboche.pl.whisper.model.Whisper;
import whisper.toboche.pl.whisper.model.WhisperServcieChatMessage;

public interface WhisperService {

    /**
     * Same value as SORT_BY_COMMENTS.
     */
    String QUERY = "-replies";

    String FILTER_REPLY_TO = "replyTo::";

    String SORT_BY_COMMENTS = "-replies";

    String SORT_BY_POPULAR = "-likes";

    String SORT_BY_DATE_CREATED = "-createdAt";

    int DEFAULT_PAGE_SIZE = 10;


    /**
     * The JSON content type is sent explicitly on this POST along with the serialized body.
     */
    @Headers({
            "Content-Type: application/json; charset=utf-8",
    })
    @POST("/whispers")
    Observable<Whisper> postWhisper(@Body Whisper whisper);

    /**
     * The reply filter is fixed in the path, and Retrofit appends offset, sort and query after it.
     */
    @GET("/whispers?filter=" + FILTER_REPLY_TO)
    void getWhispers(@Query("offset") int offset,
                     @Query("sort") String sort,
                     @Query("query") String query,
                     Callback<List<Whisper>> whispersCallback);

    /**
     * Same request without the query parameter.
     */
    @GET("/whispers?filter=" + FILTER_REPLY_TO)
    void getWhispers(@Query("offset") int offset,
                     @Query("sort") String sort,
                     Callback<List<Whisper>> whispersCallback);


    /**
     * Here the filter is not fixed; the caller passes the whole value.
     */
    @GET("/whispers")
    void getWhisperReplies(@Query("offset") int offset,
                           @Query("filter") String replyFilter,
                           Callback<List<Whisper>> whispersCallback);

    @POST("/whispers/{whisper-id}/tags")
    Observable<List<String>> setTags(@Path("whisper-id") String whisperId, @Body List<String> tags);

    @GET("/tags")
    Observable<List<String>> getTagProposals(@Query("query") String query);

    /**
     * Liking POSTs to this path and unliking DELETEs the same path; both emit an Integer.
     */
    @POST("/whispers/{id}/likes")
    Observable<Integer> likeWhisper(@Path("id") String id);

    @DELETE("/whispers/{id}/likes")
    Observable<Integer> unlikeWhisper(@Path("id") String id);

    @POST("/users/devices")
    Observable<Void> addGcmDeviceId(@Body GcmDeviceId gcmDeviceId);

    @POST("/whispers/{whisper-id}/report")
    Observable<Void> reportAsInappropriate(@Path("whisper-id") String whisperId);

    @GET("/messages/users")
    void getChats(@Query("offset") int offset, Callback<List<Chat>> callback);

    @GET("/messages/{userId}")
    void getChatMessages(@Path("userId") String userId, @Query("offset") int offset, Callback<List<ChatMessage>> callback);

    @POST("/messages")
    void postMessage(@Body WhisperServcieChatMessage chatMessage,  Callback<Void> postMessageCallback);
}
