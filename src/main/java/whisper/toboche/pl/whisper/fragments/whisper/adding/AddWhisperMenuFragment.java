/*
 * Shows a floating action button that opens the whisper-adding screen and waits for its result
 * under the non-response request code. ButterKnife binds the button from the inflated layout once
 * the view exists.
 */
package whisper.toboche.pl.whisper.fragments.whisper.adding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melnykov.fab.FloatingActionButton;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.activities.AddWhisperActivity;

public class AddWhisperMenuFragment extends Fragment {

    /**
     * Null until onViewCreated injects it, so calling the getter before then returns null.
     */
    @InjectView(R.id.addWhisper)
    FloatingActionButton addWhisper;

    public FloatingActionButton getAddWhisperFloatingButton(){
        return addWhisper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_add_whisper_menu, root, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // Must run before the listener is set below, because it is what fills in addWhisper.
        ButterKnife.inject(this, view);
        addWhisper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentStartingActivity = AddWhisperActivity.getIntentStartingActivity(getActivity());
                // Starting from the fragment sends the result to this fragment's onActivityResult.
                startActivityForResult(intentStartingActivity, AddWhisperActivity.REQUEST_NEW_WHISPER_NON_RESPONSE);
            }
        });
    }

}
