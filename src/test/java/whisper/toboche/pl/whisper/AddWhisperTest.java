/*
 * Drives AddWhisperActivity through the fragments in its container against the backend server. The
 * helpers act on the shown fragment's views and then run the main looper. The first test goes from
 * the lists screen through text, background, image search, a text change and tags, then checks
 * what the server stored as another user reads it. The second test checks the messages for blank
 * text, for a text with no images and for a send with the server stopped.
 */
package whisper.toboche.pl.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import whisper.toboche.pl.whisper.activities.AddWhisperActivity;
import whisper.toboche.pl.whisper.activities.MainActivity;
import whisper.toboche.pl.whisper.fragments.WhisperTagsChoosingFragment;
import whisper.toboche.pl.whisper.fragments.whisper.BackgroundSingleImageFragment;
import whisper.toboche.pl.whisper.fragments.whisper.adding.ImageChoosingPagesFragment;
import whisper.toboche.pl.whisper.fragments.whisper.adding.NewWhisperTextFragment;
import whisper.toboche.pl.whisper.fragments.whisper.showing.WhisperBackgroundFragment;

/**
 * Writing a whisper: text, background, another image, tags, sending.
 */
@RunWith(RobolectricTestRunner.class)
public class AddWhisperTest extends BackendTest {

    /**
     * Whichever step fragment the container shows at the moment; views are looked up only inside
     * it.
     */
    static Fragment shown(AddWhisperActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View view(AddWhisperActivity activity, int id) {
        return shown(activity).getView().findViewById(id);
    }

    /**
     * Fires the editor action the keyboard would send for the typed text, then runs queued
     * main-thread work so the step's reaction is done on return.
     */
    static void type(View field, String text, int action) {
        ((TextView) field).setText(text);
        ((TextView) field).onEditorAction(action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The background step appears asynchronously, and the tags are set some time after the tags
     * step shows, so both are awaited around menuNext.
     */
    static void goToTags(AddWhisperActivity activity) {
        waitUntil(() -> shown(activity) instanceof WhisperBackgroundFragment);
        menu(activity).performIdentifierAction(R.id.menuNext, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof WhisperTagsChoosingFragment);
        waitUntil(() -> activity.getWhisper().getTags() != null);
    }

    static void sendThroughAllSteps(AddWhisperActivity activity, String text) {
        type(view(activity, R.id.whisperText), text, EditorInfo.IME_ACTION_NEXT);
        goToTags(activity);
        menu(activity).performIdentifierAction(R.id.menuSend, 0);
        waitForToast(R.string.whisper_sent);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whisperIsWrittenDressedTaggedAndSent() throws Exception {
        MainActivity main = StartFlowTest.startOnLists();
        click(main.findViewById(R.id.addWhisper));
        // Replays the intent the add button fired, because Robolectric does not start the activity
        // by itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddWhisperActivity activity = Robolectric.buildActivity(AddWhisperActivity.class, intent).setup().get();

        type(view(activity, R.id.whisperText), "Ala ma kota", EditorInfo.IME_ACTION_NEXT);
        waitUntil(() -> shown(activity) instanceof WhisperBackgroundFragment);
        // The first background is the server's image for the text; the search below replaces it.
        assertTrue(activity.getWhisper().getUrl().endsWith("/images/ala.png"));

        click(view(activity, R.id.changeImage));
        assertTrue(shown(activity) instanceof ImageChoosingPagesFragment);
        ViewPager pages = (ViewPager) view(activity, R.id.whisperImagesPropositions);
        assertEquals(3, pages.getAdapter().getCount());
        type(view(activity, R.id.whisperImageSearchText), "pies kot", EditorInfo.IME_ACTION_SEARCH);
        // Three proposals at first and two after searching "pies kot"; the second page is the one
        // chosen.
        waitUntil(() -> pages.getAdapter().getCount() == 2);
        pages.setCurrentItem(1);
        click(view(activity, R.id.chooseThisImage));
        assertTrue(shown(activity) instanceof WhisperBackgroundFragment);
        assertTrue(activity.getWhisper().getUrl().endsWith("/images/kot.png"));
        // Choosing an image removes the image pages from the fragment manager, not just from the
        // screen.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(page -> page instanceof BackgroundSingleImageFragment));

        click(view(activity, R.id.changeText));
        assertTrue(shown(activity) instanceof NewWhisperTextFragment);
        type(view(activity, R.id.whisperText), "Ala ma psa", EditorInfo.IME_ACTION_NEXT);
        goToTags(activity);
        // The tags start as the lowercased words of the text: "Ala ma psa" gives ala, ma, psa.
        assertEquals(Arrays.asList("ala", "ma", "psa"), activity.getWhisper().getTags());
        type(view(activity, R.id.newTagText), "zwierzaki", EditorInfo.IME_ACTION_SEND);
        ((TextView) view(activity, R.id.newTagText)).setText("   ");
        // Blank input sent through the button adds no tag, and removing the first row drops ala,
        // which leaves ma, psa, zwierzaki.
        click(view(activity, R.id.addNewTag));
        RecyclerView tags = (RecyclerView) view(activity, R.id.tagsList);
        click(tags.getChildAt(0).findViewById(R.id.removeTag));
        assertEquals(Arrays.asList("ma", "psa", "zwierzaki"), activity.getWhisper().getTags());

        menu(activity).performIdentifierAction(R.id.menuSend, 0);
        waitForToast(R.string.whisper_sent);
        assertTrue(activity.isFinishing());
        assertEquals(AddWhisperActivity.NEW_WHISPER_NON_RESPONSE_ADDED, shadowOf(activity).getResultCode());
        // Read back as a different user, whose first listed whisper is the one just sent.
        JsonObject sent = new JsonParser().parse(call("GET", "/whispers", otherUser("reader").get("token").getAsString(), null))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Ala ma psa", sent.get("text").getAsString());
        assertTrue(sent.get("url").getAsString().endsWith("/images/kot.png"));
        assertEquals("[\"ma\",\"psa\",\"zwierzaki\"]", sent.get("tags").toString());
    }

    @Test
    public void emptyTextMissingImagesAndFailedSendingSayWhy() throws Exception {
        registerUser();
        AddWhisperActivity activity = Robolectric.buildActivity(AddWhisperActivity.class).setup().get();
        // Whitespace-only text is refused with a toast, and a text like "123 !" for which no image
        // is found stays on the text step.
        type(view(activity, R.id.whisperText), "   ", EditorInfo.IME_ACTION_NEXT);
        waitForToast(R.string.enterWhisperText);
        type(view(activity, R.id.whisperText), "123 !", EditorInfo.IME_ACTION_NEXT);
        waitForToast(R.string.no_images_found);
        assertTrue(shown(activity) instanceof NewWhisperTextFragment);

        type(view(activity, R.id.whisperText), "Ala", EditorInfo.IME_ACTION_NEXT);
        waitUntil(() -> shown(activity) instanceof WhisperBackgroundFragment);
        // Stopping the server after the background step makes the next server calls fail, so the
        // tags hold only the typed one and sending shows the error.
        backend.stop();
        menu(activity).performIdentifierAction(R.id.menuNext, 0);
        shadowOf(Looper.getMainLooper()).idle();
        type(view(activity, R.id.newTagText), "zwierzaki", EditorInfo.IME_ACTION_SEND);
        assertEquals(Arrays.asList("zwierzaki"), activity.getWhisper().getTags());
        menu(activity).performIdentifierAction(R.id.menuSend, 0);
        waitForToast(R.string.error_sending_whisper);
        // After the failed send the activity stays open.
        assertFalse(activity.isFinishing());
    }
}
