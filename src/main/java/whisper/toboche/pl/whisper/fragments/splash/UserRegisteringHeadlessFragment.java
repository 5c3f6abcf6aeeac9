/*
 * Registers a new user with the backend when created, under a random numeric name, and has no view
 * of its own. The request runs on an io thread, and the logged-in user is stored in the map step
 * on that same thread. Success and error are handled on the main thread. On success the host
 * activity is told with true and this fragment removes itself. On failure a dialog offers a retry
 * that runs the whole registration again.
 */
package whisper.toboche.pl.whisper.fragments.splash;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.security.SecureRandom;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.communication.WhisperAnonymousService;
import whisper.toboche.pl.whisper.model.NewUser;

public class UserRegisteringHeadlessFragment extends Fragment {
    public UserRegisteringHeadlessFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not created again when the activity is recreated, so a rotation
        // does not start a second registration.
        setRetainInstance(true);
        createAndRegisterNewUser();
    }

    private void createAndRegisterNewUser() {
        Random random = new SecureRandom();
        // nextInt spans the whole int range, so names may be negative, for example "-42".
        String newUsername = Integer.toString(random.nextInt());
        WhisperAnonymousService whisperAnonymousService = WhisperApplication.getInstance().getWhisperAnonymousService();
        whisperAnonymousService.addUser(new NewUser(newUsername))
                .map(newUser -> WhisperApplication.getInstance().onLoggedIn(newUser))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> doneRegisteringUser(),
                        error -> onErrorRegisteringUser(error));

    }

    private void onErrorRegisteringUser(Throwable error) {
        error.printStackTrace();
        onConnectionError();
    }

    private void onConnectionError() {
        // With no activity attached there is nothing to show a dialog on, so the error is only
        // logged and no retry is offered.
        if(getActivity() != null) {
            // Cancel finishes the activity. Try again calls createAndRegisterNewUser, which picks
            // a fresh random name.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.no_internet_connection)
                    .setMessage(R.string.you_need_internet_connection)
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> getActivity().finish())
                    .setPositiveButton(R.string.try_again, (dialogInterface, which) -> createAndRegisterNewUser())
                    .create()
                    .show();
        }
    }

    private void doneRegisteringUser() {
        ((SplashScreenFragment.OnSplashFinishedListener) getActivity()).onSplashScreenFinishedWorking(true);
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state. The cost is that the removal may be lost on restore.
        getFragmentManager().beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }
}
