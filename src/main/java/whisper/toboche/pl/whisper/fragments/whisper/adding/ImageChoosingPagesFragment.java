/*
 * Lets the user browse candidate background images for a whisper in a horizontal pager, replace
 * the candidates with an image search, and pick the page being shown. The chosen URL and the whole
 * list go to the host activity, which must implement OnImageChosenLister. The pager adapter, the
 * search callback and state saving share three values: the URL list, the selected URL and the
 * whisper text. They come from the arguments on first creation and from the saved state
 * afterwards, and both are written through putArgsToBundle under the same keys.
 */
package whisper.toboche.pl.whisper.fragments.whisper.adding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.fragments.whisper.BackgroundSingleImageFragment;
import whisper.toboche.pl.whisper.model.ImageUrl;
import whisper.toboche.pl.whisper.model.Whisper;

public class ImageChoosingPagesFragment extends Fragment {

    /**
     * These keys serve both the fragment arguments and the saved instance state.
     */
    public static final String CURRENT_IMAGE_URL = "currentImageUrl";
    public static final String IMAGE_URLS = "imageUrls";
    public static final String IMAGE_TEXT = "imageText";
    private EditText whisperImageSearchText;
    private ViewPager imagePages;
    private OnImageChosenLister onImageChosenLister;
    private String currentImageUrl;
    private List<String> imageUrls;
    private String text;

    public static interface OnImageChosenLister{
        public void onImageChosen(String imageUrl, List<String> allImages);
    }

    public static ImageChoosingPagesFragment getFragment(String currentImageUrl, List<String> imageUrls, String text){
        ImageChoosingPagesFragment imageChoosingPagesFragment = new ImageChoosingPagesFragment();

        Bundle args = new Bundle();
        // The cast needs the list's runtime class to be Serializable, as ArrayList is; otherwise
        // it throws ClassCastException here.
        putArgsToBundle(currentImageUrl, (Serializable) imageUrls, text, args);
        imageChoosingPagesFragment.setArguments(args);
        return imageChoosingPagesFragment;
    }

    private static void putArgsToBundle(String currentImageUrl, Serializable imageUrls, String text, Bundle args) {
        args.putString(IMAGE_TEXT, text);
        args.putString(CURRENT_IMAGE_URL, currentImageUrl);
        args.putSerializable(IMAGE_URLS, imageUrls);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_image_choosing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.choose_whisper_image);

        // Saved state takes precedence over the arguments, so a search result and the page the
        // user was on survive recreation instead of reverting to the initial list.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        currentImageUrl = state.getString(CURRENT_IMAGE_URL);
        imageUrls = (List<String>) state.getSerializable(IMAGE_URLS);
        text = state.getString(IMAGE_TEXT);

        whisperImageSearchText = (EditText) view.findViewById(R.id.whisperImageSearchText);
        whisperImageSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a query; other actions return false and
                // are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    queryForImages();
                    handled = true;
                }
                return handled;
            }
        });

        imagePages = (ViewPager) view.findViewById(R.id.whisperImagesPropositions);
        imagePages.setAdapter(new ImagePagerAdapter());

        // Gap in pixels between pages; together with the adapter's page width of 0.93, part of the
        // next image shows at the edge.
        imagePages.setPageMargin(12);
        Button chooseImage = (Button) view.findViewById(R.id.chooseThisImage);
        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the URL of the page currently shown, not currentImageUrl, which is only
                // updated after a search and when state is saved.
                onImageChosenLister.onImageChosen(imageUrls.get(imagePages.getCurrentItem()), imageUrls);
            }
        });
        scrollPagerToCurrentItem(imagePages);
    }

    private void queryForImages() {
        String userQuery = whisperImageSearchText.getText().toString();
        WhisperApplication.getInstance().getImageService().getImages(userQuery+"'", new Callback<List<ImageUrl>>() {
            @Override
            public void success(List<ImageUrl> images, Response response) {
                // The response can arrive after the fragment has left its activity, when using the
                // activity or views would fail, so the result is dropped.
                if(!isDetached() && isAdded()) {
                    if(images.size() == 0){
                        Toast.makeText(getActivity(),R.string.no_images_found, Toast.LENGTH_LONG).show();
                    } else{
                        // A fresh list replaces the old one, and a new adapter is set so the pager
                        // rebuilds every page from it; for example, three results give three
                        // pages.
                        imageUrls = new ArrayList<String>();
                        for(ImageUrl imageUrl : images){
                            imageUrls.add(imageUrl.getUrl());
                        }
                        imagePages.setAdapter(new ImagePagerAdapter());
                        scrollPagerToCurrentItem(imagePages);
                        currentImageUrl = imageUrls.get(0);
                        dismissKeyboard();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(!isDetached() && isAdded()) {
                    Toast.makeText(getActivity(),R.string.error_loagin_images, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void dismissKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(whisperImageSearchText.getWindowToken(), 0);
    }

    /**
     * Linear search for currentImageUrl; if it is null or not in the list, the pager falls back to
     * page 0. For the list [a, b, c] with current b, page 1 is selected.
     */
    private void scrollPagerToCurrentItem(ViewPager imagePages) {
        int currentPosition = 0;
        for(int i = 0; i < imageUrls.size(); i++){
            String imageUrl = imageUrls.get(i);
            if(imageUrl.equals(currentImageUrl)){
                currentPosition = i;
                break;
            }
        }
        imagePages.setCurrentItem(currentPosition);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the listener.
        onImageChosenLister = (OnImageChosenLister) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Swapping in the no-op listener makes a late button click call nothing instead of the
        // activity that was left.
        onImageChosenLister = dummyOnImageChosenLister;
    }

    private static OnImageChosenLister dummyOnImageChosenLister = new OnImageChosenLister() {
        @Override
        public void onImageChosen(String imageUrl, List<String> allImages) {

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the page shown so that onViewCreated scrolls back to it after recreation.
        currentImageUrl = imageUrls.get(imagePages.getCurrentItem());
        putArgsToBundle(currentImageUrl, (Serializable) imageUrls, text, outState);
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments alive and saves the state of the
     * others. It uses the child fragment manager because the pages live inside this fragment.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter{

        public ImagePagerAdapter(){
            super(getChildFragmentManager());
        }
        @Override
        public Fragment getItem(int position) {
            String urlToShow = imageUrls.get(position);
            Whisper whisper = new Whisper();
            whisper.setUrl(urlToShow);
            whisper.setText(text);
            // Each page previews the whisper with this candidate image and the entered text.
            return BackgroundSingleImageFragment.getFragment(whisper, true, true);
        }

        @Override
        public int getCount() {
            // Gives zero pages while no list has been loaded.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public float getPageWidth(int position) {
            return 0.93f;
        }
    }
}
