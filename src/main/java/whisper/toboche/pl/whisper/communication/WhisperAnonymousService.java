/*
 * Retrofit interface that registers a user by POSTing a NewUser body to /users and emits the
 * resulting User as an Observable.
 */
package whisper.toboche.pl.whisper.communication;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

import whisper.toboche.pl.whisper.model.NewUser;
import whisper.toboche.pl.whisper.model.User;

public interface WhisperAnonymousService {

    @POST("/users")
    Observable<User> addUser(@Body NewUser newUser);

}
