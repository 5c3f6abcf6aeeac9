package whisper.toboche.pl.whisper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import backend.WhisperBackend;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.communication.ApiConstants;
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

    /**
     * Registers and stores a new user the way the app does.
     */
    protected static User registerUser() {
        User user = application().onLoggedIn(application().getWhisperAnonymousService()
                .addUser(new whisper.toboche.pl.whisper.model.NewUser("tester")).toBlocking().single());
        return user;
    }
}
