/*
 * Starts MainActivity through Robolectric against the backend and follows the launch path. That
 * path covers registering a new user, the splash, the no-connection dialog, the one-time tutorial,
 * and the three whisper tabs with their paging, sort orders and empty or failed states. The static
 * helpers start the activity, pick the visible tab's fragment and read what a PagingGridView
 * shows; WhisperDetailsTest reuses startOnLists and the grid helpers. Whispers and likes are set
 * up with raw calls as other users before the activity starts, so the first load already sees
 * them.
 */
package whisper.toboche.pl.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galvovik.gridview.PagingGridView;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.WhisperBackend;
import whisper.toboche.pl.whisper.activities.MainActivity;
import whisper.toboche.pl.whisper.communication.ApiConstants;
import whisper.toboche.pl.whisper.fragments.TutorialItemFragment;
import whisper.toboche.pl.whisper.fragments.whisper.adding.AddWhisperMenuFragment;
import whisper.toboche.pl.whisper.fragments.whisper.showing.WhispersFragment;
import whisper.toboche.pl.whisper.fragments.whisper.showing.WhispersPagedListsFragment;
import whisper.toboche.pl.whisper.model.User;
import whisper.toboche.pl.whisper.model.Whisper;

/**
 * Registration, the tutorial and the three whisper lists, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends BackendTest {

    /**
     * Robolectric's setup creates, starts, resumes and makes the activity visible before it is
     * returned.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static boolean showsLists(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WhispersPagedListsFragment;
    }

    /**
     * Selects the tab and runs pending main-looper work so the pager attaches its fragments. It
     * then returns the child fragment whose user-visible hint is set. getFragments may hold null
     * slots, hence the null check.
     */
    static WhispersFragment listTab(MainActivity activity, int tab) {
        Fragment lists = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewPager) lists.getView().findViewById(R.id.whisperListPager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : lists.getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.getUserVisibleHint()) {
                return (WhispersFragment) fragment;
            }
        }
        throw new AssertionError("no list on tab " + tab);
    }

    static PagingGridView grid(Fragment fragment) {
        return (PagingGridView) fragment.getView().findViewById(R.id.whispers);
    }

    static List<Whisper> shownWhispers(PagingGridView grid) {
        List<Whisper> whispers = new ArrayList<>();
        // Stops at the adapter's count or at the first null item, whichever comes first, so
        // trailing null entries are not taken for whispers.
        for (int i = 0; i < grid.getAdapter().getCount() && grid.getAdapter().getItem(i) != null; i++) {
            whispers.add((Whisper) grid.getAdapter().getItem(i));
        }
        return whispers;
    }

    @Test
    public void newUserIsRegisteredBeforeTheAppGoesOn() {
        MainActivity activity = start();
        // By the time the tutorial shows, the new user is stored. Its token also works: the
        // backend gives two tags for 'ala ma'.
        waitUntil(() -> activity.findViewById(R.id.tutorial).getVisibility() == View.VISIBLE);
        assertTrue(User.isUserLoggedIn(activity));
        assertEquals(2, application().getWhisperService().getTagProposals("ala ma").toBlocking().single().size());
    }

    @Test
    public void storedUserGoesOnAfterTheSplash() {
        registerUser();
        application().setUserHasSeenTutorial();
        MainActivity activity = start();
        waitUntil(() -> showsLists(activity));
    }

    @Test
    public void unreachableServerOffersRetryAndCancel() throws Exception {
        // With the server down the first start cannot register, so the no-connection dialog
        // appears.
        backend.stop();
        MainActivity activity = start();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_internet_connection), shadowOf(dialog).getTitle().toString());
        // A new backend is started on the port of the app's base URL and stored in the shared
        // field, so the retry reaches it.
        backend = new WhisperBackend(URI.create(ApiConstants.WHISPER_API_BASE_URL).getPort()).start();
        // The positive button repeats the registration, which now succeeds.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> User.isUserLoggedIn(activity));

        backend.stop();
        // Resetting the recorded dialogs makes the wait below find a new dialog, not the old one.
        // Clearing the 'user' preferences makes the next start unregistered again.
        ShadowAlertDialog.reset();
        application().getSharedPreferences("user", 0).edit().clear().commit();
        MainActivity another = start();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(another::isFinishing);
    }

    @Test
    public void tutorialIsShownOnce() {
        MainActivity activity = start();
        waitUntil(() -> activity.findViewById(R.id.tutorial).getVisibility() == View.VISIBLE);
        ViewPager pages = (ViewPager) activity.findViewById(R.id.tutorialPager);
        // The tutorial pager has three pages, and the fragment found by the pager's id is one of
        // its pages.
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tutorialPager) instanceof TutorialItemFragment);
        activity.findViewById(R.id.finishTutorial).performClick();
        // Runs the fragment work started by the click before the lists and the add menu are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(application().userHasSeenTutorial());
        assertTrue(showsLists(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menuContainer) instanceof AddWhisperMenuFragment);

        // A second launch goes straight to the lists, and the tutorial view stays gone.
        MainActivity later = start();
        waitUntil(() -> showsLists(later));
        assertEquals(View.GONE, later.findViewById(R.id.tutorial).getVisibility());
    }

    static MainActivity startOnLists() {
        registerUser();
        application().setUserHasSeenTutorial();
        MainActivity activity = start();
        waitUntil(() -> showsLists(activity));
        return activity;
    }

    @Test
    public void listsPageThroughWhispersInTheirTabsOrder() throws Exception {
        JsonObject author = otherUser("author");
        List<String> ids = new ArrayList<>();
        // Posts twelve top-level whispers, whisper0 oldest and whisper11 newest, then adds a like
        // from another user on whisper3 and a reply to whisper5. The reply has a replyTo, so the
        // backend leaves it out of all three lists, which keep twelve items.
        for (int i = 0; i < 12; i++) {
            ids.add(postWhisper(author, "whisper" + i, null));
        }
        call("POST", "/whispers/" + ids.get(3) + "/likes", otherUser("fan").get("token").getAsString(), "");
        postWhisper(author, "reply", ids.get(5));
        MainActivity activity = startOnLists();

        WhispersFragment latest = listTab(activity, 0);
        PagingGridView grid = grid(latest);
        assertEquals(activity.getString(R.string.loading_whispers),
                ((TextView) grid.getLoadingView().findViewById(R.id.video_item_label)).getText().toString());
        // Pages hold ten, newest first, so the first page runs from whisper11 down to whisper2.
        waitUntil(() -> shownWhispers(grid).size() == 10);
        assertEquals("whisper11", shownWhispers(grid).get(0).getText());
        assertFalse(grid.getLoadingView().isShown());
        // Selecting the last loaded item makes the grid fetch offset 10, the two oldest, ending
        // with whisper0.
        grid.setSelection(9);
        waitUntil(() -> shownWhispers(grid).size() == 12);
        assertEquals("whisper0", shownWhispers(grid).get(11).getText());

        Fragment lists = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager tabs = (ViewPager) lists.getView().findViewById(R.id.whisperListPager);
        assertEquals("lubiane", tabs.getAdapter().getPageTitle(1));
        // Tab 1 sorts by likes, highest first, with ties newest first, so whisper3 with the only
        // like leads. Its cell shows 1 because the backend leaves out only the caller's own like,
        // and this like came from the fan.
        PagingGridView popular = grid(listTab(activity, 1));
        waitUntil(() -> shownWhispers(popular).size() == 10);
        assertEquals("whisper3", shownWhispers(popular).get(0).getText());
        View cell = popular.getAdapter().getView(0, null, popular);
        assertEquals("1", ((TextView) cell.findViewById(R.id.likes)).getText().toString());

        // Tab 2 sorts by replies the same way, so whisper5 with one reply leads.
        PagingGridView commented = grid(listTab(activity, 2));
        waitUntil(() -> shownWhispers(commented).size() == 10);
        assertEquals("whisper5", shownWhispers(commented).get(0).getText());
        cell = commented.getAdapter().getView(0, null, commented);
        assertEquals("1", ((TextView) cell.findViewById(R.id.replies)).getText().toString());
    }

    @Test
    public void emptyAndFailedListsSayWhy() throws Exception {
        MainActivity activity = startOnLists();
        TextView errorView = (TextView) listTab(activity, 0).getView().findViewById(R.id.emptyListErrorView);
        waitUntil(() -> errorView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.emtpy_whispers_list), errorView.getText().toString());

        // The user is stored, so a new launch with the server stopped still reaches the lists. The
        // download then fails, and the same view shows the error text.
        backend.stop();
        MainActivity offline = start();
        waitUntil(() -> showsLists(offline));
        TextView offlineError = (TextView) listTab(offline, 0).getView().findViewById(R.id.emptyListErrorView);
        waitUntil(() -> offlineError.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_downaloading_data), offlineError.getText().toString());
    }
}
