/*
 * startActivity packs the loaded whispers, the start position, the total count and the sort order
 * into the intent. onCreate hands those extras unchanged to a WhisperDetailsPagerFragment as its
 * arguments. The replies action finds that fragment by its tag, hides it, and adds a
 * WhisperResponsesFragment for the pager's current whisper on the back stack. Back, or the home
 * button, pops that entry and shows the pager again.
 */
package whisper.toboche.pl.whisper.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.fragments.whisper.showing.WhisperDetailsPagerFragment;
import whisper.toboche.pl.whisper.fragments.whisper.showing.WhisperResponsesFragment;
import whisper.toboche.pl.whisper.model.Whisper;

/**
 * Pages through the loaded whispers from the given position; its replies action lists the replies
 * to the whisper on screen.
 */
public class WhisperDetailsActivity extends ActionBarActivity {

    /**
     * Ties the pager added in onCreate to the lookup in showReplies.
     */
    private static final String TAG_WHISPER_PAGER = "whisperPager";

    public static void startActivity(Context context, List<Whisper> whispers, int position, int totalItems, String sortBy) {
        Intent intent = new Intent(context, WhisperDetailsActivity.class);
        // A copy, so the pager's next pages are not added to the caller's list.
        intent.putExtra(WhisperDetailsPagerFragment.KEY_INITIAL_WHISPERS, new ArrayList<>(whispers));
        intent.putExtra(WhisperDetailsPagerFragment.KEY_INITIAL_POSITION, position);
        intent.putExtra(WhisperDetailsPagerFragment.KEY_TOTAL_NUMBER_OF_WHISPERS, totalItems);
        intent.putExtra(WhisperDetailsPagerFragment.KEY_SORT_BY, sortBy);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actity_add_whisper);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When the activity is recreated, the pager comes back from saved state with its tag, so
        // it is added only once.
        if (savedInstanceState == null) {
            WhisperDetailsPagerFragment pagerFragment = new WhisperDetailsPagerFragment();
            // The extras go over as they are, so the KEY_ constants set in startActivity are the
            // arguments the pager reads.
            pagerFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, pagerFragment, TAG_WHISPER_PAGER)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whisper_details_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home behaves like back: with the replies shown it pops them and the pager reappears;
            // otherwise it closes the activity.
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menuReplies) {
            showReplies();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void showReplies() {
        WhisperDetailsPagerFragment pagerFragment = (WhisperDetailsPagerFragment) getSupportFragmentManager().findFragmentByTag(TAG_WHISPER_PAGER);
        Fragment repliesFragment = WhisperResponsesFragment.newFragment(pagerFragment.getCurrentWhisper().getId());
        getSupportFragmentManager().beginTransaction()
                .hide(pagerFragment)
                .add(R.id.container, repliesFragment)
                .addToBackStack(null)
                .commit();
    }
}
