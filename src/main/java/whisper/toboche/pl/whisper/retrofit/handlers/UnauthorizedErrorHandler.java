/*
 * Posts a UserNotFoundEvent on the application's bus when a Retrofit call fails with HTTP 401,
 * then returns the original error unchanged.
 */
package whisper.toboche.pl.whisper.retrofit.handlers;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.communication.events.UserNotFoundEvent;

public class UnauthorizedErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {
        // Errors without a response, such as network failures, skip the status check.
        if (cause.getResponse() != null && 401 == cause.getResponse().getStatus()) {
            WhisperApplication.getInstance().getWhisperServiceBus().post(new UserNotFoundEvent(""));
        }
        return cause;
    }

}
