/*
 * Pages through whisper details, one WhisperDetailsFragment per list entry, opening at a chosen
 * position and loading more entries as the user nears the end. The list, position, total count and
 * sort key come from the arguments on first creation and from the saved state afterwards.
 * onSaveInstanceState writes them back together with the current page. Selecting one of the last
 * two pages asks the whisper service for the next batch through the shared
 * ViewPagerWhisperDownloadCallback, and the loading flag keeps only one request running. On
 * success the batch is appended and the adapter refreshed without moving the current page.
 */
package whisper.toboche.pl.whisper.fragments.whisper.showing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.List;

import retrofit.RetrofitError;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.callbacks.PagedWhisperCallback;
import whisper.toboche.pl.whisper.model.Whisper;

public class WhisperDetailsPagerFragment extends Fragment {

    public static final String KEY_INITIAL_WHISPERS = "keyInitialWhispers";
    public static final String KEY_INITIAL_POSITION = "keyInitialPosition";
    public static final String KEY_TOTAL_NUMBER_OF_WHISPERS = "keyTotalNumberOfWhispers";
    public static final String KEY_SORT_BY = "keySortBy";
    /**
     * Serves both as the adapter's data and as the list that loaded batches are appended to with
     * addAll.
     */
    private List<Whisper> initialWhispers;
    private int initialPosition;
    private int totalNumberOfWhispers;
    private String sortBy;
    private ViewPager whisperPager;
    private FragmentStatePagerAdapter adapter;
    /**
     * Keeps the paging offset across requests; restoreState sets it to the size of the restored
     * list.
     */
    private PagedWhisperCallback pagedWhisperCallback = new ViewPagerWhisperDownloadCallback();
    /**
     * True from the start of a request until the callback reports success or failure, which blocks
     * duplicate requests.
     */
    private boolean loading;


    /**
     * Writes the same four keys that restoreState reads back.
     */
    private static void putStateToExtra(List<Whisper> initialWhispers, int initialPosition, int totalNumberOfWhispers, String sortBy, Bundle extras) {
        extras.putSerializable(KEY_INITIAL_WHISPERS, (Serializable) initialWhispers);
        extras.putInt(KEY_INITIAL_POSITION, initialPosition);
        extras.putInt(KEY_TOTAL_NUMBER_OF_WHISPERS, totalNumberOfWhispers);
        extras.putString(KEY_SORT_BY, sortBy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated calls restoreState again, so the fields and the callback offset are reset
        // from the bundle each time the view is built.
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whisper_pager, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager is null if no view was created, and in that case the previously restored
        // position is saved unchanged.
        if (whisperPager != null) {
            initialPosition = whisperPager.getCurrentItem();
        }
        putStateToExtra(initialWhispers, initialPosition, totalNumberOfWhispers, sortBy, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        restoreState(savedInstanceState);
        whisperPager = (ViewPager) view.findViewById(R.id.whisperPager);
        adapter = new WhisperPagerAdapter();
        whisperPager.setAdapter(adapter);
        whisperPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Prefetches on the last two pages, one load at a time. With 20 whispers loaded,
                // selecting index 18 or 19 starts a load.
                if (position >= adapter.getCount() - 2) {
                    // A request starts only while the callback's isAllItemsNotShown() is true, and
                    // only if no other request is running.
                    if (pagedWhisperCallback.isAllItemsNotShown() && !loading) {
                        loading = true;
                        // The request begins at the callback's current offset, and its results
                        // arrive in pagedWhisperCallback.
                        WhisperApplication.getInstance().getWhisperService().getWhispers(pagedWhisperCallback.getCurrentOffset(), sortBy, pagedWhisperCallback);
                        // The progress indicator shown here is hidden again in both callback
                        // paths.
                        getActivity().setProgressBarIndeterminateVisibility(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Set after the listener, so opening on one of the last pages prefetches too.
        whisperPager.setCurrentItem(initialPosition);
    }

    private void restoreState(Bundle savedInstanceState) {
        Bundle extras;
        // A null bundle means the state must come from the arguments, which must contain the
        // whisper list because size() is called on it.
        if (savedInstanceState == null) {
            extras = getArguments();
        } else {
            extras = savedInstanceState;
        }
        initialWhispers = (List<Whisper>) extras.getSerializable(KEY_INITIAL_WHISPERS);
        initialPosition = extras.getInt(KEY_INITIAL_POSITION);
        totalNumberOfWhispers = extras.getInt(KEY_TOTAL_NUMBER_OF_WHISPERS);
        sortBy = extras.getString(KEY_SORT_BY);
        // The offset is set to the number of whispers already held. For example, 20 restored
        // whispers make the next request start at offset 20.
        pagedWhisperCallback.setCurrentOffset(initialWhispers.size());
    }

    void updatePageCount() {
        // Appended pages go after the existing ones, so re-selecting the saved index keeps the
        // user on the same whisper after the refresh.
        int currentItem = whisperPager.getCurrentItem();
        adapter.notifyDataSetChanged();
        whisperPager.setCurrentItem(currentItem);
    }

    public Whisper getCurrentWhisper() {
        // Page indexes map one-to-one to list indexes, so the current item selects the whisper
        // directly.
        return initialWhispers.get(whisperPager.getCurrentItem());
    }

    private class WhisperPagerAdapter extends FragmentStatePagerAdapter {

        public WhisperPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Whisper whisper = initialWhispers.get(position);
            // With FragmentStatePagerAdapter, off-screen pages can be destroyed and later rebuilt
            // through this method.
            return WhisperDetailsFragment.newInstance(whisper);
        }

        @Override
        public int getCount() {
            return initialWhispers == null ? 0 : initialWhispers.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 95% of the pager width, leaving a strip of the next page visible.
            return 0.95f;
        }
    }

    private class ViewPagerWhisperDownloadCallback extends PagedWhisperCallback {
        @Override
        protected void onWhispersLoaded(List<Whisper> whispers) {
            // loading is cleared before the attachment check, so a later page selection can still
            // start a new request even if the fragment was detached.
            loading = false;
            // The response can arrive after detachment, when getActivity() may return null, so the
            // UI is only touched while the fragment is attached.
            if (isAdded() && !isDetached()) {
                getActivity().setProgressBarIndeterminateVisibility(false);
                initialWhispers.addAll(whispers);
                updatePageCount();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Nothing is appended on failure. Clearing the flag lets a later selection near the
            // end try again.
            loading = false;
            if (isAdded() && !isDetached()) {
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }
    }
}
