/*
 * Lets the user build the tag list of the whisper held by the host AddWhisperActivity. The
 * RecyclerView adapter is built on that Whisper, so each change to its tags is followed by
 * notifyDataSetChanged. Tags come from server proposals, which are fetched only when the whisper
 * has no tags yet. Tags also come from the text field, through the add button or the keyboard's
 * send action. The send menu item is forwarded to the host through OnSendWhisperClickedListener.
 */
package whisper.toboche.pl.whisper.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.activities.AddWhisperActivity;
import whisper.toboche.pl.whisper.adapters.TagsAdapter;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.model.Whisper;

public class WhisperTagsChoosingFragment extends Fragment {

    /**
     * A do-nothing listener is used while no activity is attached, so onSendClicked can be called
     * before onAttach and after onDetach.
     */
    private static OnSendWhisperClickedListener dummyOnSendWhisperClickedListener = new OnSendWhisperClickedListener() {
        @Override
        public void onSendClicked() {

        }
    };


    public interface OnSendWhisperClickedListener {

        void onSendClicked();

    }

    @InjectView(R.id.newTagText)
    TextView newTagText;

    @InjectView(R.id.tagsList)
    RecyclerView tagsList;

    public static Fragment newInstance() {
        return new WhisperTagsChoosingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_tags, container, false);
    }

    private TagsAdapter adapter;

    private Whisper whisper;

    private OnSendWhisperClickedListener onSendWhisperClickedListener = dummyOnSendWhisperClickedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnSendWhisperClickedListener; any other activity makes this cast
        // throw ClassCastException.
        onSendWhisperClickedListener = (OnSendWhisperClickedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onSendWhisperClickedListener = dummyOnSendWhisperClickedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the send item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSend) {
            onSendWhisperClickedListener.onSendClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.set_whisper_tags);
        // Injection has to come before setUpTagList and the listener setup, which use tagsList and
        // newTagText.
        ButterKnife.inject(this, view);
        super.onViewCreated(view, savedInstanceState);
        // The host must also be an AddWhisperActivity; the whisper comes from it, not from the
        // arguments.
        whisper = ((AddWhisperActivity) getActivity()).getWhisper();
        setUpTagList();
        setOnTagEditTextActionListener();
        // If the whisper already has tags, no proposals are fetched, so those tags are not
        // overwritten.
        if (whisper.getTags() == null) {
            loadTagsProposals();
        }
    }

    private void setOnTagEditTextActionListener() {
        newTagText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Only the keyboard's send action is consumed; returning false for other actions
            // leaves them to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                addNewTagFromTextViewIfNeeded();
                handled = true;
            }
            return handled;
        });
    }

    /**
     * Results move to the main thread because updateTags touches the adapter. A failure leaves the
     * tags to the user.
     */
    private void loadTagsProposals() {
        ((WhisperApplication) getActivity().getApplication()).getWhisperService()
                .getTagProposals(whisper.getText())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tagProposals -> updateTags(tagProposals), throwable -> Crashlytics.logException(throwable));
    }

    private void setUpTagList() {
        tagsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built from this Whisper; the tag changes below are made on it and then
        // announced with notifyDataSetChanged.
        adapter = new TagsAdapter(whisper);
        tagsList.setAdapter(adapter);
    }

    private void updateTags(List<String> tagProposals) {
        // Replaces the whole tag list with the proposals.
        whisper.setTags(tagProposals);
        adapter.notifyDataSetChanged();
    }

    private void addTagToWhisper(String tag) {
        // The first tag can come before any proposals; duplicates are not filtered.
        if (whisper.getTags() == null) {
            whisper.setTags(new ArrayList<String>());
        }
        whisper.getTags().add(tag);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.whisper_add_tags_fragment, menu);
    }

    @OnClick(R.id.addNewTag)
    public void addNewTag() {
        addNewTagFromTextViewIfNeeded();
    }

    private void addNewTagFromTextViewIfNeeded() {
        // Surrounding whitespace is trimmed, so "  news " becomes "news" and blank input adds
        // nothing.
        String tag = newTagText.getText().toString().trim();
        if (!"".equals(tag)) {
            addTagToWhisper(tag);
            // The field is cleared only after a tag has been added.
            newTagText.setText("");
        }
    }
}
