/*
 * Keeps a local Realm record of the whispers the user has liked, in step with the remote service.
 * likeWhisper and unlikeWhisper call the service, and each emitted value triggers a write or
 * removal of a WhisperLike row keyed by whisper id. The like checks read these same rows, so a
 * remote call that fails without emitting leaves the local state unchanged.
 */
package whisper.toboche.pl.whisper.likes;

import io.realm.Realm;

import rx.Observable;
import rx.functions.Func1;

import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.model.Whisper;

public class LikesService {
    
    public Observable<Integer> likeWhisper(final Whisper whisper) {
        // The value the server returns is discarded; subscribers receive the 1 returned by
        // saveWhisperLike.
        return WhisperApplication.getInstance().getWhisperService().likeWhisper(whisper.getId())
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer returned) {
                        return saveWhisperLike(whisper);
                    }
                });
    }

    /**
     * Opens its own Realm instance and closes it after committing, separate from the application's
     * shared instance.
     */
    private Integer saveWhisperLike(Whisper whisper) {
        Realm realm = Realm.getInstance(WhisperApplication.getInstance());
        realm.beginTransaction();
        WhisperLike whisperLike = getWhisperLike(whisper, realm);
        // Reuses an existing row for this id, so liking the same whisper twice still leaves a
        // single row.
        if (whisperLike == null) {
            whisperLike = realm.createObject(WhisperLike.class);
        }
        whisperLike.setWhisperId(whisper.getId());
        realm.commitTransaction();
        realm.close();
        return 1;
    }

    private Integer deleteLike(Whisper whisper) {
        Realm realm = Realm.getInstance(WhisperApplication.getInstance());
        realm.beginTransaction();
        WhisperLike whisperLike = getWhisperLike(whisper, realm);
        // A whisper with no local record has nothing to remove.
        if (whisperLike != null) {
            whisperLike.removeFromRealm();
        }
        realm.commitTransaction();
        realm.close();
        return 1;
    }

    /**
     * findFirst yields null when no row has this whisperId, which is how callers detect "not
     * liked".
     */
    private WhisperLike getWhisperLike(Whisper whisper, Realm realm) {
        return realm.where(WhisperLike.class).equalTo("whisperId",
                whisper.getId()).findFirst();
    }

    public Observable<Integer> unlikeWhisper(final Whisper whisper) {
        return WhisperApplication.getInstance().getWhisperService().unlikeWhisper(whisper.getId())
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer returned) {
                        return deleteLike(whisper);
                    }
                });
    }

    /**
     * Reads through the application's shared Realm rather than opening a new instance.
     */
    public boolean isLikedByTheUser(Whisper whisper) {
        WhisperLike whisperLike = getWhisperLike(whisper, WhisperApplication.getInstance()
                .getRealm());
        return whisperLike != null;
    }

    public int getLikesNumber(Whisper whisper) {
        boolean likedByTheUser = isLikedByTheUser(whisper);
        // Adds the local like to the server count; for example, a count of 5 with a local row
        // gives 6, and without one gives 5.
        return likedByTheUser ? whisper.getLikes() + 1 : whisper.getLikes();
    }
}
