/*
 * Holds a push token together with the fixed provider "google" and a device id read from secure
 * settings when the object is built. Construction needs WhisperApplication's instance to be
 * available. Only the id has a getter, and the token can be replaced through setToken.
 */
package whisper.toboche.pl.whisper.model;

import android.provider.Settings;

import whisper.toboche.pl.whisper.application.WhisperApplication;

public class GcmDeviceId {
    private String token;
    private String provider;
    private String id;

    public GcmDeviceId(String token) {
        this.provider = "google";
        // id holds the device's ANDROID_ID.
        this.id = Settings.Secure.getString(WhisperApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        setToken(token);
    }

    public String getId() {
        return id;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
