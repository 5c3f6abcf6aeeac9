/*
 * Shows one whisper's background image, and its text when asked, with the change image and change
 * text buttons hidden. getFragment packs the URL, the text or an empty string, and a crop flag
 * into the arguments. onCreate reads the crop flag back into the inherited cropImage field.
 */
package whisper.toboche.pl.whisper.fragments.whisper;

import android.os.Bundle;
import android.view.View;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.fragments.whisper.showing.WhisperBackgroundFragment;
import whisper.toboche.pl.whisper.model.Whisper;

public class BackgroundSingleImageFragment extends WhisperBackgroundFragment {
    public static final String KEY_CROP_IMAGE = "keyCropImage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
        // getArguments must be non-null here, so instances need to come from getFragment.
        cropImage = getArguments().getBoolean(KEY_CROP_IMAGE);

    }

    public static BackgroundSingleImageFragment getFragment(Whisper whisper, boolean displayWhisperText, boolean cropImage) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_BACKGROUND_URL, whisper.getUrl());
        // When the text is hidden, an empty string is stored instead of leaving the key out.
        if(displayWhisperText) {
            arguments.putString(EXTRA_WHISPER_TEXT, whisper.getText());
        } else {
            arguments.putString(EXTRA_WHISPER_TEXT, "");
        }
        arguments.putBoolean(KEY_CROP_IMAGE, cropImage);
        BackgroundSingleImageFragment backgroundSingleImageFragment = new BackgroundSingleImageFragment();
        backgroundSingleImageFragment.setArguments(arguments);
        return backgroundSingleImageFragment;
    }

    public BackgroundSingleImageFragment() {
        // Sets the inherited flag before onCreate runs.
        searchForCallback = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both button ids must exist in the view built by the parent class, or findViewById
        // returns null and setVisibility throws.
        View changeImageButton = view.findViewById(R.id.changeImage);
        changeImageButton.setVisibility(View.GONE);
        View changeTextButton = view.findViewById(R.id.changeText);
        changeTextButton.setVisibility(View.GONE);
    }
}
