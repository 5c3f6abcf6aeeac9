/*
 * A Realm row marking one liked whisper, matched by whisperId in LikesService queries.
 */
package whisper.toboche.pl.whisper.likes;

import io.realm.RealmObject;

public class WhisperLike extends RealmObject {

    private String whisperId;

    public String getWhisperId() {
        return whisperId;
    }

    public void setWhisperId(String whisperId) {
        this.whisperId = whisperId;
    }
}
