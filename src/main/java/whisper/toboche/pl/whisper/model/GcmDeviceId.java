package whisper.toboche.pl.whisper.model;

import android.provider.Settings;

import whisper.toboche.pl.whisper.application.WhisperApplication;

public class GcmDeviceId {
    private String token;
    private String provider;
    private String id;

    public GcmDeviceId(String token) {
        this.provider = "google";
        // id holds the device's ANDROID_ID. The constructor's token argument goes to token, not
        // id.
        this.id = Settings.Secure.getString(WhisperApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        setId(token);
    }

    public String getId() {
        return id;
    }

    // Stores the registration token; id keeps the device's Android id.
    public void setId(String token) {
        this.token = token;
    }
}
