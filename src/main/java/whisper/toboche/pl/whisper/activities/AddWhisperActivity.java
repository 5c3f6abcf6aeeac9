/*
 * Runs the screen for composing a new whisper, or a reply when the starting intent carries the
 * replied-to id, as a sequence of fragments in one container. The text fragment reports the
 * entered text, the activity fetches candidate background image URLs, and then it shows the
 * background fragment. From there the user can pick another image or go on to tags, and sending
 * posts the whisper and then its tags. The Whisper and the image URL list are shared state across
 * these fragment callbacks and are kept through recreation via the saved-instance bundle. Back
 * navigation between steps relies on the fragment back stack.
 */
package whisper.toboche.pl.whisper.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.communication.WhisperService;
import whisper.toboche.pl.whisper.fragments.WhisperTagsChoosingFragment;
import whisper.toboche.pl.whisper.fragments.whisper.adding.ImageChoosingPagesFragment;
import whisper.toboche.pl.whisper.fragments.whisper.adding.NewWhisperTextFragment;
import whisper.toboche.pl.whisper.fragments.whisper.showing.WhisperBackgroundFragment;
import whisper.toboche.pl.whisper.model.ImageUrl;
import whisper.toboche.pl.whisper.model.Whisper;

public class AddWhisperActivity extends ActionBarActivity
        implements WhisperBackgroundFragment.OnChangeImageClickedListener, ImageChoosingPagesFragment.OnImageChosenLister,
            WhisperTagsChoosingFragment.OnSendWhisperClickedListener, NewWhisperTextFragment.OnTextEnteredListener,
            WhisperBackgroundFragment.OnGoToTagsClickedListener, WhisperBackgroundFragment.OnChangeTextClickedListener {

    public static final String KEY_REPLIED_TO = "keyRepliedTo";
    public static final String TAG_IMAGE_BACKGROUND = "tagImageBackground";
    public static final String TAG_IMAGE_CHOOSING_FRAGMENT = "imageChoosingFragmentTag";
    public static final String KEY_WHISPER = "whisper";
    public static final String KEY_IMAGE_URLS = "keyImageUrls";
    public static final String TAG_NEW_WHISPER_TEXT_FRAGMENT = "NewWhisperTextFragment";
    /**
     * Passed to setResult as the result code once a whisper and its tags are posted.
     */
    public static final int NEW_WHISPER_NON_RESPONSE_ADDED = 123;
    public static final int REQUEST_NEW_WHISPER_NON_RESPONSE = 444;

    private List<String> imageUrls;
    private Whisper whisper;
    private ProgressDialog progressDialog;

    public static Intent getIntentStartingActivity(Context context) {
        return new Intent(context, AddWhisperActivity.class);
    }

    public static Intent getIntentStartingActivity(Context context, Whisper repliedTo) {
        Intent intent = getIntentStartingActivity(context);
        // restoreOrInitializeState reads this extra back with getString.
        intent.putExtra(KEY_REPLIED_TO, repliedTo.getId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView, or the
        // request fails.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actity_add_whisper);
        setUpActionBar();
        restoreOrInitializeState(savedInstanceState);
        // After recreation the FragmentManager restores its own fragments, so adding the text
        // fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            addNewWhisperFragment();
        }
    }

    private void setUpActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void addNewWhisperFragment() {
        NewWhisperTextFragment newWhisperTextFragment = new NewWhisperTextFragment();
        Bundle arguments = new Bundle();
        newWhisperTextFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, newWhisperTextFragment, TAG_NEW_WHISPER_TEXT_FRAGMENT)
                .commit();
    }

    private void restoreOrInitializeState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            whisper = (Whisper) savedInstanceState.getSerializable(KEY_WHISPER);
            imageUrls = (List<String>) savedInstanceState.getSerializable(KEY_IMAGE_URLS);
        } else {
            whisper = new Whisper();
        }
        // The reply id comes from the intent, so it is re-applied even when the state was
        // restored.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(KEY_REPLIED_TO)) {
            whisper.setReplyTo(getIntent().getExtras().getString(KEY_REPLIED_TO));
            getSupportActionBar().setTitle("odpowiedz na tajemnic\u00c4\u2122");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_WHISPER, whisper);
        // Whisper can go into the bundle because putSerializable accepts only Serializable values.
        // The URL list is stored as null until the first image search succeeds.
        outState.putSerializable(KEY_IMAGE_URLS, (Serializable) imageUrls);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onTextEnteredByUser() {
        // A URL list that is already loaded is reused, so returning to edit the text does not
        // search again.
        if (imageUrls != null) {
            showWhisperBackground();
        } else {
            WhisperApplication.getInstance().getImageService().getImages(whisper.getText() + "'",
                    new Callback<List<ImageUrl>>() {
                        @Override
                        public void success(List<ImageUrl> imagesResponse, Response response) {
                            if (!isFinishing()) {
                                // With an empty result imageUrls stays null, so the next text
                                // submission searches again.
                                if (imagesResponse.size() == 0) {
                                    Toast.makeText(AddWhisperActivity.this, R.string.no_images_found, Toast.LENGTH_LONG).show();
                                } else {
                                    imageUrls = new ArrayList<String>();
                                    for (ImageUrl result : imagesResponse) {
                                        imageUrls.add(result.getUrl());
                                    }
                                    // The first result becomes the whisper's default background.
                                    whisper.setUrl(imagesResponse.get(0).getUrl());
                                    showWhisperBackground();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed search is only logged; the user stays on the text step
                            // without a message.
                            Crashlytics.logException(error);
                        }
                    });
        }
    }

    /**
     * The transaction is started before the back stack is popped. The pop removes any background
     * step from an earlier pass, and any leftover background fragment is then detached so only the
     * new one carries the tag.
     */
    private void showWhisperBackground() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        getSupportFragmentManager().popBackStackImmediate();
        Fragment oldBackgroundFragment = getSupportFragmentManager().findFragmentByTag(TAG_IMAGE_BACKGROUND);
        if (oldBackgroundFragment != null)
            getSupportFragmentManager().beginTransaction().detach(oldBackgroundFragment).commit();
        WhisperBackgroundFragment whisperBackgroundFragment = WhisperBackgroundFragment.getFragment(whisper);
        NewWhisperTextFragment newWhisperTextFragment = (NewWhisperTextFragment) getSupportFragmentManager().findFragmentByTag(TAG_NEW_WHISPER_TEXT_FRAGMENT);
        newWhisperTextFragment.dismissKeyboard();
        // Adding this to the back stack is what lets onChangeTextClicked return to the text
        // fragment with a plain back press.
        fragmentTransaction.replace(R.id.container, whisperBackgroundFragment, TAG_IMAGE_BACKGROUND)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
    }

    public Whisper getWhisper() {
        return whisper;
    }

    /**
     * The dialog is made non-cancelable so the user cannot dismiss it while the two chained
     * requests run.
     */
    private void sendWhisper() {
        progressDialog = new ProgressDialog(this);
        if (whisper.getReplyTo() != null) {
            progressDialog.setMessage(getString(R.string.sending_whisper_reply));
        } else {
            progressDialog.setMessage(getString(R.string.sending_whisper));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        WhisperService whisperService = WhisperApplication.getInstance().getWhisperService();

        // The tags are posted only after the whisper is created, using the id the server returns.
        // Both results are observed on the main thread so the callbacks can touch the UI.
        whisperService.postWhisper(whisper)
                .flatMap((postedWhisper) -> whisperService.setTags(postedWhisper.getId(), whisper.getTags()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (addedTags) -> whisperSent(addedTags),
                        (throwable) -> whisperSendingFailure(throwable)
                );
    }

    public void whisperSent(List<String> addedTags) {
        // The toast uses the application context so it still shows if the activity is already
        // finishing.
        Toast.makeText(WhisperApplication.getInstance(), R.string.whisper_sent, Toast.LENGTH_LONG).show();
        if (!isFinishing()) {
            progressDialog.dismiss();
            setResult(NEW_WHISPER_NON_RESPONSE_ADDED);
            finish();
        }
    }

    /**
     * Any error in either the post or the tag request lands here; the whisper state is kept, so
     * the user can send again.
     */
    public void whisperSendingFailure(Throwable throwable) {
        Toast.makeText(WhisperApplication.getInstance(), R.string.error_sending_whisper, Toast.LENGTH_LONG).show();
        if (!isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onChangeImageClicked(String currentImageUrl) {
        // The chooser is added in place of the removed background fragment under a named
        // back-stack entry, so popping it restores the background fragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        ImageChoosingPagesFragment imageChoosingPagesFragment = ImageChoosingPagesFragment.getFragment(currentImageUrl, imageUrls, whisper.getText());
        WhisperBackgroundFragment whisperBackgroundFragment = (WhisperBackgroundFragment) getSupportFragmentManager().findFragmentByTag(TAG_IMAGE_BACKGROUND);
        fragmentTransaction.remove(whisperBackgroundFragment)
                .add(R.id.container, imageChoosingPagesFragment)
                .addToBackStack(TAG_IMAGE_CHOOSING_FRAGMENT)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public void onImageChosen(String imageUrl, List<String> imageUrls) {
        // The background fragment is looked up before the pop and updated after it, once the pop
        // has put it back in the container.
        WhisperBackgroundFragment whisperBackgroundFragment = (WhisperBackgroundFragment) getSupportFragmentManager().findFragmentByTag(TAG_IMAGE_BACKGROUND);
        getSupportFragmentManager().popBackStackImmediate();
        whisperBackgroundFragment.setUrl(imageUrl);
        whisper.setUrl(imageUrl);
        // The chooser's list replaces the stored one, so a later chooser opening starts from the
        // same URLs.
        this.imageUrls = imageUrls;
    }

    @Override
    public void onSendClicked() {
        sendWhisper();
    }

    @Override
    public void onWhisperTextEntered(String text) {
        whisper.setText(text);
        onTextEnteredByUser();
    }

    @Override
    public void onGoToTagsClicked() {
        // The tags step goes onto the back stack, so back returns to the background preview.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, WhisperTagsChoosingFragment.newInstance());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onChangeTextClicked() {
        onBackPressed();
    }
}
