/*
 * Shows the whispers for one sort order in a grid that fetches further pages from the whisper
 * service on demand. newFragment stores the sort key in the arguments, and onViewCreated reads it
 * back. The grid's paging listener calls downloadWhispers, which requests data starting at the
 * shared callback's current offset. The inner callback then appends the results to the adapter and
 * updates the grid's loading state and the error text. The same callback object is also read by
 * the item click handler, so it must exist before onViewCreated wires the grid.
 */
package whisper.toboche.pl.whisper.fragments.whisper.showing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galvovik.gridview.PagingGridView;

import java.util.List;

import retrofit.RetrofitError;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.activities.WhisperDetailsActivity;
import whisper.toboche.pl.whisper.adapters.WhispersAdapter;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.callbacks.PagedWhisperCallback;
import whisper.toboche.pl.whisper.model.Whisper;

public class WhispersFragment extends Fragment {

    private PagingGridView gridView;
    protected EndlessListPagedWhisperCallback whisperListCallback;
    public static final String KEY_USER_QUERY = "userQuery";
    public static final String KEY_SORT_BY = "sortBy";
    private String sortBy;
    private TextView errorView;
    private WhispersAdapter whispersAdapter;

    /**
     * Only the page's orderType is stored. onViewCreated reads it from getArguments(), so this
     * fragment must be built here or be given the same argument.
     */
    public static WhispersFragment newFragment(WhispersPagedListsFragment.WhispersPage whispersPage) {
        WhispersFragment whispersFragment = new WhispersFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SORT_BY, whispersPage.orderType);
        whispersFragment.setArguments(args);
        return whispersFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_whispers, container, false);
        // Created with the view, before onViewCreated registers the handlers that use it, so each
        // new view starts with fresh paging state.
        whisperListCallback = new EndlessListPagedWhisperCallback();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sortBy = getArguments().getString(KEY_SORT_BY);
        gridView = (PagingGridView) view.findViewById(R.id.whispers);
        whispersAdapter = new WhispersAdapter(getActivity());
        gridView.setAdapter(whispersAdapter);
        errorView = (TextView) view.findViewById(R.id.emptyListErrorView);
        gridView.getLoadingView().setText(getString(R.string.loading_whispers));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Hands the details screen the adapter's current list, the clicked position, the
                // callback's total item count and this page's sort key.
                WhisperDetailsActivity.startActivity(getActivity(), whispersAdapter
                        .getWhispers(), position, whisperListCallback.getTotalItemsToShow(), sortBy);
            }
        });
        gridView.setPagingableListener(new PagingGridView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                downloadWhispers();
            }
        });
        // Nothing else in this class calls downloadWhispers, so even the first page is requested
        // through the grid's paging listener.
        gridView.setHasMoreItems(true);
    }

    /**
     * The offset is read from the same callback that receives the response, so each page continues
     * where the previous one ended.
     */
    protected void downloadWhispers() {
        WhisperApplication.getInstance().getWhisperService().getWhispers(whisperListCallback
                .getCurrentOffset(), sortBy, whisperListCallback);
    }

    protected class EndlessListPagedWhisperCallback extends PagedWhisperCallback {

        @Override
        protected void onWhispersLoaded(List<Whisper> whispers) {
            // The response can arrive after the fragment has left its activity; in that case the
            // views are not touched.
            if (isAdded() && !isDetached()) {
                // The grid is told whether more items remain before the new whispers are appended
                // and the adapter is refreshed.
                gridView.onFinishLoading(whisperListCallback.isAllItemsNotShown(), whispers);
                whispersAdapter.addWhispers(whispers);
                whispersAdapter.notifyDataSetChanged();
                // The empty message appears only when nothing has been loaded at all, for example
                // when the first page returns zero whispers.
                if (whispersAdapter.getCount() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.emtpy_whispers_list);
                } else {
                    errorView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (isAdded() && !isDetached()) {
                // Passing false stops further paging requests, and the adapter's list is replaced
                // with null before the error text is shown.
                gridView.onFinishLoading(false, null);
                whispersAdapter.setWhispers(null);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(R.string.error_downaloading_data);
            }
        }
    }
}
