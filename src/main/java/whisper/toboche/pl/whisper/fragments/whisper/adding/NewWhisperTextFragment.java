/*
 * Collects the text of a new whisper and hands it to the host activity, which must implement
 * OnTextEnteredListener. The action bar's next item and the keyboard's next action run the same
 * check. Blank text shows a toast and stays on the screen; any other text goes to the listener.
 * The keyboard is offered on each resume, and the host can hide it through dismissKeyboard.
 */
package whisper.toboche.pl.whisper.fragments.whisper.adding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.application.WhisperApplication;

public class NewWhisperTextFragment extends Fragment{

    public static interface OnTextEnteredListener{
        void onWhisperTextEntered(String whisperText);
    }

    private EditText whisperText;

    /**
     * Starts as the no-op listener and returns to it on detach, so a call made outside attachment
     * does nothing instead of failing on null.
     */
    private OnTextEnteredListener onTextEnteredListener = dummyOnTextEnteredListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called and for the next item to appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menuNext:
                notifyOnTextEnteredIfValid();
                break;

            default:
                // Other items go to the default handling, which reports them as unhandled.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // Returns false when the text was passed on to the listener, true when it was empty.
    private boolean notifyOnTextEnteredIfValid() {
        String whisperString = getWhisperText();
        // Trimming makes whitespace-only text such as "   " count as empty, but the text passed on
        // is left untrimmed.
        if(whisperString != null && !"".equals(whisperString.trim())) {
            onTextEnteredListener.onWhisperTextEntered(whisperString);
            return false;
        } else{
            Toast.makeText(getActivity(), WhisperApplication.getInstance().getString(R.string.enterWhisperText), Toast.LENGTH_LONG).show();
            return true;
        }
    }

    public String getWhisperText(){
        return whisperText.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_new_whisper_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.set_whisper_text);

        whisperText = (EditText) view.findViewById(R.id.whisperText);
        whisperText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's next action works like the menu item, and consuming it keeps
                // focus from moving on to another view.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    notifyOnTextEnteredIfValid();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a soft request, so the keyboard may not appear.
        imm.showSoftInput(whisperText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the listener.
        onTextEnteredListener = (OnTextEnteredListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onTextEnteredListener = dummyOnTextEnteredListener;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_whisper_text, menu);
    }

    private static OnTextEnteredListener dummyOnTextEnteredListener = new OnTextEnteredListener() {
        @Override
        public void onWhisperTextEntered(String whisperText) {

        }
    };

    public void dismissKeyboard(){
        // Skipped when the fragment is not attached, since getActivity would return null then.
        if(!isDetached() && isAdded()){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(whisperText.getWindowToken(), 0);
        }
    }

}
