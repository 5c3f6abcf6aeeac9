/*
 * Posts one whisper as another user and launches MainActivity with nothing stored, then waits for
 * the tutorial and prints the visible view tree. It then closes the tutorial and prints the tree
 * again once the first list tab shows that whisper.
 */
package whisper.toboche.pl.whisper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import whisper.toboche.pl.whisper.activities.MainActivity;
import whisper.toboche.pl.whisper.model.User;

/**
 * Not a test: README's command that runs the app against the backend stand-in and prints what the
 * screen shows after the splash, then after the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner extends BackendTest {

    @Test
    public void run() throws Exception {
        // Gives the first list exactly one whisper, which is what the second wait counts.
        postWhisper(otherUser("someone"), "pierwszy", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.tutorial).getVisibility() == View.VISIBLE);
        System.out.println("Registered user " + User.readValues(activity).getId() + "; the screen shows:");
        print(activity.getWindow().getDecorView(), "  ");
        activity.findViewById(R.id.finishTutorial).performClick();
        waitUntil(() -> StartFlowTest.shownWhispers(StartFlowTest.grid(StartFlowTest.listTab(activity, 0))).size() == 1);
        System.out.println("After the tutorial the screen shows:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not shown is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with a positive id get a name; an unset id is View.NO_ID, which is -1.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Each nested level is indented by two more spaces.
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
