/*
 * Shows one whisper, hosting its content in a child BackgroundSingleImageFragment and offering
 * reply, like or unlike, and report from the options menu. The whisper comes from the serializable
 * argument written by newInstance and is read in onViewCreated; the menu handlers and
 * updateLikeButtonIcon all use that field. A like tap disables the like item and asks LikesService
 * to like or unlike depending on the current state. On success or error it shows a toast and calls
 * updateLikeButtonIcon, which re-enables the item. Like subscriptions are collected in a
 * CompositeSubscription that onDestroy cancels, while reporting asks for confirmation first and
 * logs failures to Crashlytics.
 */
package whisper.toboche.pl.whisper.fragments.whisper.showing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.activities.AddWhisperActivity;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.fragments.whisper.BackgroundSingleImageFragment;
import whisper.toboche.pl.whisper.likes.LikesService;
import whisper.toboche.pl.whisper.model.Whisper;

public class WhisperDetailsFragment extends Fragment {


    /**
     * Argument key shared by newInstance, which writes the whisper, and onViewCreated, which reads
     * it back.
     */
    public static final String KEY_WHISPER = "whisper";

    private Whisper whisper;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu has been inflated.
     */
    private MenuItem likeWhisperMenuItem;
    private LikesService likesService;
    /**
     * Holds the like and unlike subscriptions so onDestroy can cancel them together; the report
     * subscription is not added here.
     */
    private CompositeSubscription compositeSubscription;

    public static WhisperDetailsFragment newInstance(Whisper whisper) {
        WhisperDetailsFragment whisperDetailsFragment = new WhisperDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_WHISPER, whisper);
        whisperDetailsFragment.setArguments(args);
        return whisperDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag the host never calls onCreateOptionsMenu or onOptionsItemSelected on
        // this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        likesService = WhisperApplication.getInstance().getLikesService();
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whisper_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        whisper = (Whisper) arguments.getSerializable(KEY_WHISPER);
        FragmentManager childFragmentManager = getChildFragmentManager();

        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // The child fragment manager nests the content fragment inside this one, so it is removed
        // along with this fragment.
        BackgroundSingleImageFragment whisperMainContentFragment = BackgroundSingleImageFragment.getFragment(whisper, false, false);
        fragmentTransaction.add(R.id.whisperFragment, whisperMainContentFragment).commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.whisper_details, menu);
        // Picks the like item by position, so the like entry must stay second in the
        // whisper_details menu; onOptionsItemSelected matches items by id instead.
        likeWhisperMenuItem = menu.getItem(1);
        updateLikeButtonIcon();
    }

    /**
     * Asks LikesService for the liked state each time rather than caching it, then re-enables the
     * item that onLikeWhisperClicked disabled.
     */
    private void updateLikeButtonIcon() {
        if (WhisperApplication.getInstance().getLikesService().isLikedByTheUser(whisper)) {
            likeWhisperMenuItem.setIcon(R.drawable.ic_action_like_filled);
        } else {
            likeWhisperMenuItem.setIcon(R.drawable.ic_action_like);
        }
        likeWhisperMenuItem.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only reply returns true directly; like and report fall through and return whatever
        // super.onOptionsItemSelected returns.
        if (id == R.id.menuReply) {
            onReplyToWhisperClicked();
            return true;
        } else if (id == R.id.menuLike) {
            onLikeWhisperClicked();
        } else if (id == R.id.menuReport) {
            onReportWhisperClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onReportWhisperClicked() {
        // The negative button's empty lambda only lets the dialog close; reportWhisper runs only
        // on the positive button.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.shouldReportWhisperQuestion)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> reportWhisper())
                .setNegativeButton(android.R.string.no, (dialog, which) -> {})
                .create().show();
    }

    private void reportWhisper() {
        // The result is bound to this fragment, but unlike the like calls this subscription is not
        // stored in compositeSubscription.
        AndroidObservable.bindFragment(this, WhisperApplication.getInstance().getWhisperService().reportAsInappropriate(whisper.getId()))
                .subscribe(aVoid -> onWhisperReported(), throwable -> showErrorReportingWhisper(throwable));
    }

    private void showErrorReportingWhisper(Throwable throwable) {
        Toast.makeText(WhisperApplication.getInstance(), R.string.errorReportingWhisper, Toast.LENGTH_LONG).show();
        // The toast is shown first, then the throwable is sent to Crashlytics so the failure is
        // recorded as well as reported to the user.
        Crashlytics.logException(throwable);
    }

    private void onWhisperReported() {
        Toast.makeText(WhisperApplication.getInstance(), R.string.whisperReported, Toast.LENGTH_LONG).show();
    }

    private void onReplyToWhisperClicked() {
        Intent intentStartingActivity = AddWhisperActivity.getIntentStartingActivity(getActivity(), whisper);
        startActivity(intentStartingActivity);
    }

    private void onLikeWhisperClicked() {
        // Disabled while the call runs; updateLikeButtonIcon enables it again.
        likeWhisperMenuItem.setEnabled(false);
        // Chooses the direction from the current state: a liked whisper is unliked, otherwise it
        // is liked; the emitted integer is ignored.
        if (WhisperApplication.getInstance().getLikesService().isLikedByTheUser(whisper)) {
            // observeOn(mainThread) makes the toast and the menu icon update run on the UI thread.
            compositeSubscription.add(AndroidObservable.bindFragment(this, WhisperApplication.getInstance().getLikesService().unlikeWhisper(whisper))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((integer) -> showLikeStateChanged(R.string.whisper_unliked), (error) -> showLikingError()));

        } else {
            compositeSubscription.add(AndroidObservable.bindFragment(this, WhisperApplication.getInstance().getLikesService().likeWhisper(whisper))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((integer) -> showLikeStateChanged(R.string.whisper_liked), (error) -> showLikingError()));
        }
    }

    /**
     * stateText is a string resource id; the icon is then re-read from LikesService instead of
     * being assumed from the action just taken.
     */
    private void showLikeStateChanged(int stateText) {
        Toast.makeText(WhisperApplication.getInstance(), stateText, Toast.LENGTH_LONG).show();
        updateLikeButtonIcon();
    }

    private void showLikingError() {
        // Errors go through the same path, so the item is re-enabled and the icon shows whatever
        // state LikesService now reports.
        showLikeStateChanged(R.string.error_liking_whisper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending like and unlike calls so their callbacks cannot touch the menu after the
        // fragment is destroyed.
        compositeSubscription.unsubscribe();
    }
}
