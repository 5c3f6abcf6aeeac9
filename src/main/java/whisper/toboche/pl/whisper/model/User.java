/*
 * readValues and saveValues move the three fields between the object and the private "user"
 * preferences file. isUserLoggedIn checks only whether a token key is present.
 */
package whisper.toboche.pl.whisper.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The anonymous account that POST /users answers, stored in the shared preferences.
 */
public class User {
    private static final String PREFERENCES = "user";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TOKEN = "token";

    private String id;
    private String name;
    private String token;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    /**
     * The stored user, with empty fields when none is stored.
     */
    public static User readValues(Context context) {
        SharedPreferences preferences = getPreferences(context);
        User user = new User();
        // Missing keys read as empty strings, never null.
        user.id = preferences.getString(KEY_ID, "");
        user.name = preferences.getString(KEY_NAME, "");
        user.token = preferences.getString(KEY_TOKEN, "");
        return user;
    }

    public void saveValues(Context context) {
        // commit writes synchronously, so the values can be read once this returns; a null field
        // removes its key instead of storing a value.
        getPreferences(context).edit()
                .putString(KEY_ID, id)
                .putString(KEY_NAME, name)
                .putString(KEY_TOKEN, token)
                .commit();
    }

    public static boolean isUserLoggedIn(Context context) {
        // A stored empty token still counts as logged in, while a user saved with a null token
        // does not.
        return getPreferences(context).contains(KEY_TOKEN);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
