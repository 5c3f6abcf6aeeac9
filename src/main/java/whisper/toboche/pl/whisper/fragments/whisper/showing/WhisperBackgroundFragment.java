/*
 * Shows a whisper's text over its background image, which Picasso loads from a URL, and then tints
 * the root view with a color that Palette extracts from the loaded bitmap. The url and text come
 * in through the arguments built by getFragment. onCreate restores them from saved state or from
 * those arguments, and onViewCreated binds the views and starts the first load. Button and menu
 * clicks go to listeners that onAttach casts from the host activity; onDetach swaps them back to
 * no-op listeners.
 */
package whisper.toboche.pl.whisper.fragments.whisper.showing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.model.Whisper;

public class WhisperBackgroundFragment extends Fragment {

    /**
     * These keys serve both the arguments bundle and the saved-state bundle, so restoreState can
     * read either source the same way.
     */
    protected static final String EXTRA_BACKGROUND_URL = "WhisperBackgroundUrl";
    protected static final String EXTRA_WHISPER_TEXT = "WhisperText";

    /**
     * When false, onAttach skips the casts and the listeners stay as no-ops. When true, the host
     * activity must implement all three listener interfaces or the cast throws.
     */
    protected boolean searchForCallback = true;

    private OnChangeImageClickedListener onChangeImageClickedListener =
            dummyOnChangeImageClickedListener;
    private OnGoToTagsClickedListener onGoToTagsClickedListener =
            dummyOnGoToTagsClickedListener;
    private OnChangeTextClickedListener onChangeTextClickedListener =
            dummyOnChangeTextClickedListener;

    /**
     * When false, the ImageView keeps whatever scale type the layout gives it.
     */
    protected boolean cropImage = true;

    private ImageView whisperBackground;
    private TextView whisperText;

    private Button changeImage;
    private Button changeText;


    /**
     * The root view is kept so the asynchronous Palette callback can set its background color
     * after loading finishes.
     */
    private View view;
    private String url;
    private String text;

    /**
     * Putting url and text into the arguments lets restoreState find them again when the system
     * recreates the fragment.
     */
    public static WhisperBackgroundFragment getFragment(Whisper whisper) {
        Bundle args = new Bundle();
        args.putString(EXTRA_BACKGROUND_URL, whisper.getUrl());
        args.putString(EXTRA_WHISPER_TEXT, whisper.getText());
        WhisperBackgroundFragment whisperBackgroundFragment = new WhisperBackgroundFragment();
        whisperBackgroundFragment.setArguments(args);
        return whisperBackgroundFragment;
    }

    /**
     * Reloads at once, so call it only after onViewCreated has bound whisperBackground, the target
     * of the load.
     */
    public void setUrl(String url) {
        this.url = url;
        loadImage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whisper_background, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.view = view;
        super.onViewCreated(view, savedInstanceState);
        whisperBackground = (ImageView) view.findViewById(R.id.whisperImage);
        whisperText = (TextView) view.findViewById(R.id.whisperText);
        changeImage = (Button) view.findViewById(R.id.changeImage);
        changeText = (Button) view.findViewById(R.id.changeText);
        // onCreate runs before onViewCreated, so text has already been restored by this point.
        whisperText.setText(text);
        // The indicator stays visible until one of the Picasso callbacks hides it.
        getActivity().setProgressBarIndeterminateVisibility(true);
        if (cropImage) {
            whisperBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        loadImage();

        // url is read at click time, so after setUrl the listener receives the new URL.
        changeImage.setOnClickListener(v -> onChangeImageClickedListener.onChangeImageClicked(url));
        changeText.setOnClickListener(v -> onChangeTextClickedListener.onChangeTextClicked());
    }

    private void loadImage() {
        Picasso.with(getActivity()).load(url).into(whisperBackground, new Callback() {
            @Override
            public void onSuccess() {
                // Once the fragment is detached, getActivity can return null, so the indicator is
                // only touched while the fragment is still added.
                if (!isDetached() && isAdded()) {
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
                // The cast assumes Picasso left a BitmapDrawable in the view; Palette then
                // analyses that bitmap off the calling thread.
                Bitmap bitmap = ((BitmapDrawable) whisperBackground.getDrawable()).getBitmap();
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        if (!isDetached() && isAdded()) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                        // 0 is the fallback when there is no light muted swatch; as an ARGB color
                        // it is fully transparent.
                        view.setBackgroundColor(palette.getLightMutedColor(0));
                    }
                });
            }

            @Override
            public void onError() {
                if (!isDetached() && isAdded()) {
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
            }
        });
    }

    /**
     * Saved state takes priority. The arguments are read only on first creation, when
     * savedInstanceState is null.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_BACKGROUND_URL);
            text = savedInstanceState.getString(EXTRA_WHISPER_TEXT);
        } else {
            url = getArguments().getString(EXTRA_BACKGROUND_URL);
            text = getArguments().getString(EXTRA_WHISPER_TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_BACKGROUND_URL, url);
        outState.putString(EXTRA_WHISPER_TEXT, text);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (searchForCallback) {
            onChangeImageClickedListener = (OnChangeImageClickedListener) activity;
            onChangeTextClickedListener = (OnChangeTextClickedListener) activity;
            onGoToTagsClickedListener = (OnGoToTagsClickedListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resetting to no-ops means a click arriving after detach does nothing instead of calling
        // the old activity.
        onChangeImageClickedListener = dummyOnChangeImageClickedListener;
        onGoToTagsClickedListener = dummyOnGoToTagsClickedListener;
        onChangeTextClickedListener = dummyOnChangeTextClickedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.whisper_background_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuNext) {
            onNextClicked();
        }
        // The super result is returned even for menuNext, so this method never reports the item as
        // handled itself.
        return super.onOptionsItemSelected(item);
    }

    private void onNextClicked() {
        onGoToTagsClickedListener.onGoToTagsClicked();
    }

    /**
     * The host receives the URL currently shown, which may have been replaced through setUrl.
     */
    public interface OnChangeImageClickedListener {
        void onChangeImageClicked(String currentImageUrl);
    }

    // No-op listeners used while the fragment is not attached to a callback host.
    private static OnChangeImageClickedListener dummyOnChangeImageClickedListener =
            currentImageUrl -> {
            };

    public interface OnGoToTagsClickedListener {
        void onGoToTagsClicked();
    }

    private static OnGoToTagsClickedListener dummyOnGoToTagsClickedListener =
            () -> {
            };

    public interface OnChangeTextClickedListener {
        void onChangeTextClicked();
    }

    private static OnChangeTextClickedListener dummyOnChangeTextClickedListener =
            () -> {
            };
}
