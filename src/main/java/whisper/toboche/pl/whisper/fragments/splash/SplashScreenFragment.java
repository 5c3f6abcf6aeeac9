/*
 * Shows the splash layout, fades in the action bar background over one second, and then takes one
 * of two paths. If a user is already logged in, it waits one second and reports false to the host
 * activity. Otherwise it adds a headless fragment that registers a new user. Results reach the
 * host activity through OnSplashFinishedListener. While the fragment is detached, a no-op listener
 * stands in for the activity, so late callbacks do nothing.
 */
package whisper.toboche.pl.whisper.fragments.splash;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.model.User;

public class SplashScreenFragment extends Fragment {
    private OnSplashFinishedListener onSplashFinishedListener;

    public SplashScreenFragment() {
        // Starts with the no-op listener so any callback before onAttach is silently dropped.
        this.onSplashFinishedListener = dummyOnSplashFinishedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires that this drawable resource is a transition drawable. The next line
        // requires the host to be an ActionBarActivity.
        TransitionDrawable transition = (TransitionDrawable) getResources().getDrawable(R.drawable.alpha_action_bar_backgroung);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(transition);
        // Cross-fades between the transition's layers over 1000 ms.
        transition.startTransition(1000);
        Timer timer = new Timer();

        // A logged-in user needs no registration. Only a new install goes to the backend path.
        if (User.isUserLoggedIn(WhisperApplication.getInstance())) {
            mockSomethingHappeningToTheUser(timer);
        } else {
            // The timer is not needed on this path; cancelling it ends its thread.
            timer.cancel();
            registerUserOnBackend();
        }
    }

    private void mockSomethingHappeningToTheUser(Timer timer) {
        // The task runs after 1000 ms on the timer's own background thread, not the main thread.
        // So the listener is called off the UI thread here, with false because no new user was
        // created.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onSplashFinishedListener.onSplashScreenFinishedWorking(false);
                // Lets the timer's thread end once its only task has run.
                timer.cancel();
            }
        }, 1000);
    }

    private void registerUserOnBackend() {
        UserRegisteringHeadlessFragment userRegisteringHeadlessFragment = new UserRegisteringHeadlessFragment();

        // Adding by tag with no container gives the registering fragment no view. It only does
        // work.
        getFragmentManager().beginTransaction()
                .add(userRegisteringHeadlessFragment, "gcmRegisteringHeadlessFragment")
                .commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnSplashFinishedListener, or this cast throws
        // ClassCastException.
        this.onSplashFinishedListener = (OnSplashFinishedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onSplashFinishedListener = dummyOnSplashFinishedListener;
    }

    /**
     * Reports true, meaning a new user was registered, to whichever listener is current.
     */
    public void onUserRegistrationFinished() {
        onSplashFinishedListener.onSplashScreenFinishedWorking(true);
    }

    /**
     * Shared by all instances because it holds no state.
     */
    private static OnSplashFinishedListener dummyOnSplashFinishedListener = new OnSplashFinishedListener() {
        @Override
        public void onSplashScreenFinishedWorking(boolean newUserRegistered) {

        }
    };

    public interface OnSplashFinishedListener {
        void onSplashScreenFinishedWorking(boolean newUserRegistered);
    }
}
