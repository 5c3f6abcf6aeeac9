/*
 * Adds a Bearer Authorization header from the user it holds, and setUser swaps in a different user
 * for later requests.
 */
package whisper.toboche.pl.whisper.communication;

import retrofit.RequestInterceptor;

import whisper.toboche.pl.whisper.model.User;

/**
 * Signs every request with the current user's token, when there is one.
 */
public class ApiRequestInterceptor implements RequestInterceptor {
    private User user;

    public ApiRequestInterceptor(User user) {
        this.user = user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void intercept(RequestFacade request) {
        // A user read with nothing stored has an empty token, so that case, like a null user or
        // token, sends no header.
        if (user != null && user.getToken() != null && !user.getToken().isEmpty()) {
            request.addHeader("Authorization", "Bearer " + user.getToken());
        }
    }
}
