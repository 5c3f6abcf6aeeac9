/*
 * Carries a new user's name, which Gson serializes under the JSON key "name" rather than the field
 * name.
 */
package whisper.toboche.pl.whisper.model;

import com.google.gson.annotations.SerializedName;

public class NewUser {
    @SerializedName("name")
    private String username;

    public NewUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
