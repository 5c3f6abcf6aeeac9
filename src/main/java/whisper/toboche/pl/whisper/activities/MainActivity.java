/*
 * Shows the splash fragment on first creation. When the splash reports a stored user, the activity
 * chooses between the tutorial pager and the whisper lists with the add-whisper menu. The tutorial
 * is closed with its finish button, and the choice reads a flag in WhisperApplication that this
 * button sets.
 */
package whisper.toboche.pl.whisper.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.fragments.TutorialItemFragment;
import whisper.toboche.pl.whisper.fragments.splash.SplashScreenFragment;
import whisper.toboche.pl.whisper.fragments.whisper.adding.AddWhisperMenuFragment;
import whisper.toboche.pl.whisper.fragments.whisper.showing.WhispersPagedListsFragment;

/**
 * The launcher: the splash, then the tutorial the first time, then the whisper lists with the
 * button that adds a whisper.
 */
public class MainActivity extends ActionBarActivity implements SplashScreenFragment.OnSplashFinishedListener {

    /**
     * The number of pages the tutorial pager has, one TutorialItemFragment for each position from
     * 0 to 2.
     */
    private static final int TUTORIAL_PAGES = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores its fragments, so adding the splash again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SplashScreenFragment())
                    .commit();
        }
    }

    @Override
    public void onSplashScreenFinishedWorking(boolean newUserRegistered) {
        // The splash reports from a Timer thread when a user is stored.
        runOnUiThread(() -> {
            if (WhisperApplication.getInstance().userHasSeenTutorial()) {
                showWhispers();
            } else {
                showTutorial();
            }
        });
    }

    private void showTutorial() {
        View tutorial = findViewById(R.id.tutorial);
        tutorial.setVisibility(View.VISIBLE);
        ViewPager tutorialPager = (ViewPager) findViewById(R.id.tutorialPager);
        tutorialPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TutorialItemFragment.getFragment(position);
            }

            @Override
            public int getCount() {
                return TUTORIAL_PAGES;
            }
        });
        // The flag is stored before the lists appear, so the next launch goes straight to
        // showWhispers.
        findViewById(R.id.finishTutorial).setOnClickListener(v -> {
            WhisperApplication.getInstance().setUserHasSeenTutorial();
            tutorial.setVisibility(View.GONE);
            showWhispers();
        });
    }

    private void showWhispers() {
        // One transaction swaps out whatever the container holds, the splash included, and adds
        // the menu, so both appear together.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new WhispersPagedListsFragment())
                .add(R.id.menuContainer, new AddWhisperMenuFragment())
                .commit();
    }
}
