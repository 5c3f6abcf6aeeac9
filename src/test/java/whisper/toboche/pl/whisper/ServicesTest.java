/*
 * Calls WhisperService directly against the backend, without the screens that normally make these
 * calls, and checks the answers or what the backend kept. Callback calls are caught in a Result
 * and read with await, which waits until success has set done. Rx calls are read with
 * toBlocking().single(). The cases are a token the backend does not know, messages read back as a
 * chat list and a conversation through both chat adapters, and the device record for push.
 */
package whisper.toboche.pl.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import whisper.toboche.pl.whisper.adapters.ChatAdapter;
import whisper.toboche.pl.whisper.adapters.ChatsAdapter;
import whisper.toboche.pl.whisper.model.Chat;
import whisper.toboche.pl.whisper.model.ChatMessage;
import whisper.toboche.pl.whisper.model.GcmDeviceId;
import whisper.toboche.pl.whisper.model.User;
import whisper.toboche.pl.whisper.model.WhisperServcieChatMessage;

/**
 * The app's WhisperService beyond the screens: an expired user, chats, the device id.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends BackendTest {

    /**
     * Keeps the value of a successful call. A failed call throws an AssertionError carrying the
     * RetrofitError from failure itself, so done never turns true on failure.
     */
    private static class Result<T> implements Callback<T> {
        T value;
        boolean done;

        @Override
        public void success(T value, Response response) {
            this.value = value;
            done = true;
        }

        @Override
        public void failure(RetrofitError error) {
            throw new AssertionError(error);
        }
    }

    private static <T> T await(Result<T> result) {
        waitUntil(() -> result.done);
        return result.value;
    }

    @Test
    public void unknownUserIsReplacedByANewAccount() {
        // The backend never issued this id and token, so its token lookup finds no user and every
        // authenticated call gets 401.
        application().onLoggedIn(new Gson().fromJson("{\"id\":\"gone\",\"token\":\"gone\"}", User.class));
        try {
            application().getWhisperService().getTagProposals("ala").toBlocking().single();
            fail("the server knows no such user");
        } catch (RetrofitError expected) {
            assertEquals(401, expected.getResponse().getStatus());
        }
        // A changed stored token shows that the app replaced the unknown login with a new account
        // after the 401.
        waitUntil(() -> !"gone".equals(User.readValues(application()).getToken()));
        // The backend proposes the distinct lower-case letter words of the query, so 'ala' gives
        // one tag.
        assertEquals(1, application().getWhisperService().getTagProposals("ala").toBlocking().single().size());
    }

    @Test
    public void messagesComeBackAsChatsAndConversations() throws Exception {
        User me = registerUser();
        JsonObject friend = otherUser("friend");
        String friendId = friend.get("id").getAsString();
        // One message goes each way: the app's user sends 'hej' through the service, and the
        // friend answers by a raw POST with its own token.
        await(postMessage(new WhisperServcieChatMessage(friendId, "hej")));
        call("POST", "/messages", friend.get("token").getAsString(), "{\"receiver\":\"" + me.getId() + "\",\"text\":\"czesc\"}");

        Result<List<Chat>> chats = new Result<>();
        application().getWhisperService().getChats(0, chats);
        Chat chat = await(chats).get(0);
        // The backend names each chat by the other user's id.
        assertEquals(friendId, chat.getId());
        ChatsAdapter chatsAdapter = new ChatsAdapter(application());
        chatsAdapter.setChats(chats.value);
        assertEquals("friend", text(chatsAdapter.getView(0, null, new FrameLayout(application())), R.id.chatUserName));

        Result<List<ChatMessage>> messages = new Result<>();
        // The backend takes the newest messages first and reverses the page, so they arrive oldest
        // first: 'hej' at 0, 'czesc' at 1.
        application().getWhisperService().getChatMessages(friendId, 0, messages);
        ChatAdapter chatAdapter = new ChatAdapter(application(), chat);
        chatAdapter.setChatMessages(await(messages));
        View mine = chatAdapter.getView(0, null, new FrameLayout(application()));
        View theirs = chatAdapter.getView(1, null, new FrameLayout(application()));
        assertEquals("hej", text(mine, R.id.chatMessage));
        // Only the start of the author label is checked: 'Ty ' for the user's own message, the
        // sender's name otherwise.
        assertTrue(text(mine, R.id.chatMessageAuthor).startsWith("Ty "));
        assertEquals("czesc", text(theirs, R.id.chatMessage));
        assertTrue(text(theirs, R.id.chatMessageAuthor).startsWith("friend "));
    }

    private static Result<Void> postMessage(WhisperServcieChatMessage message) {
        Result<Void> result = new Result<>();
        application().getWhisperService().postMessage(message, result);
        return result;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceIdCarriesTokenProviderAndAndroidId() {
        registerUser();
        Settings.Secure.putString(application().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        application().getWhisperService().addGcmDeviceId(new GcmDeviceId("push-token")).toBlocking().single();
        // The backend keeps each posted device body as sent. get(0) expects this to be the first
        // device it has received.
        JsonObject device = backend.getDevices().get(0);
        assertEquals("push-token", device.get("token").getAsString());
        assertEquals("google", device.get("provider").getAsString());
        assertEquals("device-1", device.get("id").getAsString());
    }
}
