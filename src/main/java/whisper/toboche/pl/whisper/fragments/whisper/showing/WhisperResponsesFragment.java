/*
 * Lists the replies to one whisper by reusing WhispersFragment and changing only where the
 * whispers are fetched. It calls getWhisperReplies with a filter made of FILTER_REPLY_TO plus the
 * parent id taken from the arguments. The options menu is enabled, but the override here adds no
 * items.
 */
package whisper.toboche.pl.whisper.fragments.whisper.showing;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.communication.WhisperService;

public class WhisperResponsesFragment extends WhispersFragment {

    public static final String KEY_PARENT_WHISPER_ID = "keyParentWhisperId";
    private String parentWhisperId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public static WhisperResponsesFragment newFragment(String parentWhisperId) {
        WhisperResponsesFragment whispersFragment = new WhisperResponsesFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PARENT_WHISPER_ID, parentWhisperId);
        whispersFragment.setArguments(args);
        return whispersFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // The parent id is read after super.onViewCreated has returned; downloadWhispers builds
        // its filter from this field.
        this.parentWhisperId = arguments.getString(KEY_PARENT_WHISPER_ID);
    }

    @Override
    protected void downloadWhispers() {
        // The filter is plain concatenation of the constant and the id, and the offset comes from
        // whisperListCallback so that paging continues from what is already loaded.
        WhisperApplication.getInstance().getWhisperService().getWhisperReplies(whisperListCallback.getCurrentOffset(), WhisperService.FILTER_REPLY_TO + parentWhisperId, whisperListCallback);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }
}
