/*
 * Opens WhisperDetailsActivity the way a user does, from a cell of the latest tab, and works its
 * menu: paging, liking and unliking, reporting after confirmation, replying and listing replies.
 * openDetails posts the whispers as another user, stores that user in author, and follows the
 * click's intent into a new activity. Backend checks then read the data with the author's token.
 * Failures are produced by stopping the backend and recognised by the toast shown.
 */
package whisper.toboche.pl.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static whisper.toboche.pl.whisper.StartFlowTest.grid;
import static whisper.toboche.pl.whisper.StartFlowTest.listTab;
import static whisper.toboche.pl.whisper.StartFlowTest.shownWhispers;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.galvovik.gridview.PagingGridView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import whisper.toboche.pl.whisper.activities.AddWhisperActivity;
import whisper.toboche.pl.whisper.activities.MainActivity;
import whisper.toboche.pl.whisper.activities.WhisperDetailsActivity;
import whisper.toboche.pl.whisper.fragments.whisper.showing.WhisperDetailsPagerFragment;
import whisper.toboche.pl.whisper.fragments.whisper.showing.WhisperResponsesFragment;
import whisper.toboche.pl.whisper.model.User;
import whisper.toboche.pl.whisper.model.Whisper;

/**
 * The details screen opened from a grid cell: paging, like, report, reply and replies.
 */
@RunWith(RobolectricTestRunner.class)
public class WhisperDetailsTest extends BackendTest {

    /**
     * Set by openDetails, so every test must call openDetails before anything reads it.
     */
    private JsonObject author;

    private WhisperDetailsActivity openDetails(int whispers, int position) throws Exception {
        author = otherUser("author");
        for (int i = 0; i < whispers; i++) {
            postWhisper(author, "whisper" + i, null);
        }
        MainActivity activity = StartFlowTest.startOnLists();
        PagingGridView grid = grid(listTab(activity, 0));
        // Only the first page, at most ten, is shown before the click, so position must stay below
        // that.
        waitUntil(() -> shownWhispers(grid).size() == Math.min(whispers, 10));
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        // Robolectric records the started intent without opening the activity. The details
        // activity is therefore built from the intent here, and the looper is idled so its
        // fragments load.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WhisperDetailsActivity details = Robolectric.buildActivity(WhisperDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static WhisperDetailsPagerFragment pager(WhisperDetailsActivity details) {
        return (WhisperDetailsPagerFragment) details.getSupportFragmentManager().findFragmentByTag("whisperPager");
    }

    /**
     * Colour of the icon's top-left pixel. The cast fails if the icon is not a BitmapDrawable.
     */
    private static int iconColour(MenuItem item) {
        return ((BitmapDrawable) item.getIcon()).getBitmap().getPixel(0, 0);
    }

    /**
     * Likes of the newest top-level whisper as its author reads them. The backend counts every
     * like but the author's own, so the app user's like shows as 1.
     */
    private int likesSeenByAuthor() throws Exception {
        return new com.google.gson.JsonParser().parse(call("GET", "/whispers?offset=0", author.get("token").getAsString(), null))
                .getAsJsonArray().get(0).getAsJsonObject().get("likes").getAsInt();
    }

    @Test
    public void tappedWhisperOpensAndThePagerLoadsTheNextPage() throws Exception {
        // Twelve whispers newest first, tapped at position 2: whisper11, whisper10, whisper9, so
        // the pager opens on whisper9.
        WhisperDetailsActivity details = openDetails(12, 2);
        assertEquals("whisper9", pager(details).getCurrentWhisper().getText());
        ViewPager pages = (ViewPager) details.findViewById(R.id.whisperPager);
        // The pager starts with the ten whispers of the first page. Moving to item 8, near its
        // end, loads the other two.
        assertEquals(10, pages.getAdapter().getCount());
        pages.setCurrentItem(8);
        waitUntil(() -> pages.getAdapter().getCount() == 12);
    }

    @Test
    public void likeAndUnlikeFromTheMenu() throws Exception {
        WhisperDetailsActivity details = openDetails(1, 0);
        Whisper whisper = pager(details).getCurrentWhisper();
        MenuItem like = menu(details).findItem(R.id.menuLike);
        // The icon is grey while unliked and red once liked.
        assertEquals(0xFF9E9E9E, iconColour(like));

        menu(details).performIdentifierAction(R.id.menuLike, 0);
        // The item stays disabled until the like request answers, which the toast marks.
        assertFalse(like.isEnabled());
        waitForToast(R.string.whisper_liked);
        assertTrue(like.isEnabled());
        assertTrue(application().getLikesService().isLikedByTheUser(whisper));
        assertEquals(0xFFE53935, iconColour(like));
        assertEquals(1, likesSeenByAuthor());

        menu(details).performIdentifierAction(R.id.menuLike, 0);
        waitForToast(R.string.whisper_unliked);
        assertFalse(application().getLikesService().isLikedByTheUser(whisper));
        assertEquals(0xFF9E9E9E, iconColour(like));
        assertEquals(0, likesSeenByAuthor());

        // An unlike sent straight through LikesService, outside the menu, completes, and the next
        // menu press likes the whisper again.
        assertEquals(1, (int) application().getLikesService().unlikeWhisper(whisper).toBlocking().single());
        menu(details).performIdentifierAction(R.id.menuLike, 0);
        waitForToast(R.string.whisper_liked);
    }

    @Test
    public void failedLikeChangesNothing() throws Exception {
        WhisperDetailsActivity details = openDetails(1, 0);
        // With the server gone the like fails: the error toast shows, the local like state stays
        // off and the item is enabled again.
        backend.stop();
        menu(details).performIdentifierAction(R.id.menuLike, 0);
        waitForToast(R.string.error_liking_whisper);
        assertFalse(application().getLikesService().isLikedByTheUser(pager(details).getCurrentWhisper()));
        assertTrue(menu(details).findItem(R.id.menuLike).isEnabled());
    }

    @Test
    public void reportAfterConfirmation() throws Exception {
        WhisperDetailsActivity details = openDetails(1, 0);
        // Reporting asks first, and only the positive button sends the report. The backend then
        // lists the stored user's id among the whisper's reporters.
        menu(details).performIdentifierAction(R.id.menuReport, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(details.getString(R.string.shouldReportWhisperQuestion),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.whisperReported);
        assertTrue(backend.getReporters(pager(details).getCurrentWhisper().getId())
                .contains(User.readValues(details).getId()));

        // A second report with the server stopped ends in the error toast.
        backend.stop();
        menu(details).performIdentifierAction(R.id.menuReport, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.errorReportingWhisper);
    }

    @Test
    public void replyIsPostedToTheWhisper() throws Exception {
        WhisperDetailsActivity details = openDetails(1, 0);
        String id = pager(details).getCurrentWhisper().getId();
        // The reply item starts AddWhisperActivity through an intent, which is built here the same
        // way as the details.
        menu(details).performIdentifierAction(R.id.menuReply, 0);
        Intent intent = shadowOf(details).getNextStartedActivity();
        AddWhisperActivity reply = Robolectric.buildActivity(AddWhisperActivity.class, intent).setup().get();
        assertEquals("odpowiedz na tajemnic\u00c4\u2122", reply.getSupportActionBar().getTitle().toString());
        AddWhisperTest.sendThroughAllSteps(reply, "moja odpowiedz");
        // The author reads the replies to this whisper, filtered by replyTo, to find the posted
        // text.
        String replies = call("GET", "/whispers?filter=replyTo::" + id, author.get("token").getAsString(), null);
        assertTrue(replies, replies.contains("moja odpowiedz"));
    }

    @Test
    public void repliesOfTheShownWhisper() throws Exception {
        WhisperDetailsActivity details = openDetails(1, 0);
        String id = pager(details).getCurrentWhisper().getId();
        // Both replies are posted after the details opened, so the replies screen must fetch them
        // itself.
        postWhisper(author, "first", id);
        postWhisper(author, "second", id);
        menu(details).performIdentifierAction(R.id.menuReplies, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment replies = details.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(replies instanceof WhisperResponsesFragment);
        // Replies come newest first, so 'second' leads.
        waitUntil(() -> shownWhispers(grid(replies)).size() == 2);
        assertEquals("second", shownWhispers(grid(replies)).get(0).getText());

        // Back removes the replies fragment and shows the pager again.
        details.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pager(details).isHidden());
        assertFalse(replies.isAdded());
    }
}
