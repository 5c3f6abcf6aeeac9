/*
 * Checks that the launcher runs under WhisperApplication and that MainActivity, right after setup,
 * shows the splash fragment in its container.
 */
package whisper.toboche.pl.whisper;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import whisper.toboche.pl.whisper.activities.MainActivity;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.fragments.splash.SplashScreenFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTest {

    @Test
    public void launcherShowsTheSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WhisperApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof SplashScreenFragment);
        // isShown needs the view and all its parents visible, not only attached.
        assertTrue(shown.getView().isShown());
    }
}
