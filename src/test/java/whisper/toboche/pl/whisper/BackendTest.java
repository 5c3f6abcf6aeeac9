/*
 * Each test gets a fresh WhisperBackend on the port of ApiConstants' base URL, started before the
 * test and stopped after it, so the app's own clients reach it unchanged. Some helpers drive the
 * app on the Robolectric main looper: waitUntil, waitForToast, menu and registerUser. Others talk
 * to the server directly over OkHttp as other clients would: call, otherUser and postWhisper.
 */
package whisper.toboche.pl.whisper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import backend.WhisperBackend;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.communication.ApiConstants;
import whisper.toboche.pl.whisper.model.NewUser;
import whisper.toboche.pl.whisper.model.User;

/**
 * Runs each test against a new backend stand-in at ApiConstants' address.
 */
public abstract class BackendTest {

    protected WhisperBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new WhisperBackend(URI.create(ApiConstants.WHISPER_API_BASE_URL).getPort()).start();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    protected static WhisperApplication application() {
        return WhisperApplication.getInstance();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // Each pass runs the main looper, so handler posts from background threads get delivered,
        // and then sleeps 10 ms; the ten seconds allow about 1000 passes.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    protected static void waitForToast(int text) {
        waitUntil(() -> application().getString(text).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the record keeps the next waitForToast from matching this toast again, even
        // when the text is the same.
        ShadowToast.reset();
    }

    /**
     * The menu of the activity's action bar, as the user sees it.
     */
    protected static Menu menu(Activity activity) {
        // Read from the support action bar's Toolbar, so the items the activity inflated can be
        // triggered by their ids.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Registers and stores a new user the way the app does.
     */
    protected static User registerUser() {
        // Runs the anonymous service call to completion on this thread and stores the answer
        // through onLoggedIn, without any splash screen.
        return application().onLoggedIn(application().getWhisperAnonymousService()
                .addUser(new NewUser("tester")).toBlocking().single());
    }

    /**
     * Sends a request to the stand-in as another client would, and answers its JSON body.
     */
    protected static String call(String method, String path, String token, String json) throws IOException {
        // A request without JSON gets a null body, which OkHttp requires for GET.
        Request.Builder request = new Request.Builder().url(ApiConstants.WHISPER_API_BASE_URL + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // The response is read whatever its status, so an error body also comes back as a string.
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /**
     * Another user of the stand-in: its id, name and token.
     */
    protected static JsonObject otherUser(String name) throws IOException {
        // The name is pasted into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        return new JsonParser().parse(call("POST", "/users", null, "{\"name\":\"" + name + "\"}")).getAsJsonObject();
    }

    protected static String postWhisper(JsonObject user, String text, String replyTo) throws IOException {
        // The image URL follows the text: "pierwszy" posts IMAGE_API_BASE_URL +
        // "/images/pierwszy.png", and replyTo is sent only when it is given.
        String whisper = call("POST", "/whispers", user.get("token").getAsString(),
                "{\"text\":\"" + text + "\",\"url\":\"" + ApiConstants.IMAGE_API_BASE_URL + "/images/" + text + ".png\""
                        + (replyTo == null ? "" : ",\"replyTo\":\"" + replyTo + "\"") + "}");
        // Answers the id the server gave the new whisper.
        return new JsonParser().parse(whisper).getAsJsonObject().get("id").getAsString();
    }
}
