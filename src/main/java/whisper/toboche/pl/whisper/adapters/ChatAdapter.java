/*
 * Feeds a list view with the messages of one chat, one inflated row per message showing its text,
 * a relative time and an author label. The message list starts null. setChatMessages fills it,
 * addChatMessages prepends a batch and addChatMessage appends one message, and each of these asks
 * the view to redraw. The chat passed in decides how each author label reads.
 */
package whisper.toboche.pl.whisper.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.model.Chat;
import whisper.toboche.pl.whisper.model.ChatMessage;

public class ChatAdapter extends BaseAdapter {
    /**
     * Its id is compared with each message's sender id to tell the other user's messages from the
     * user's own.
     */
    private Chat chat;
    private LayoutInflater layoutInflater;
    private List<ChatMessage> chatMessages;

    public ChatAdapter(Context context, Chat chat) {
        this.chat = chat;
        this.layoutInflater = LayoutInflater.from(context);
    }


    public List<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    /**
     * The adapter keeps the caller's list itself, so later additions also change that list.
     */
    public void setChatMessages(List<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatMessages == null ? 0 : chatMessages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id adds the creation time in milliseconds to the text's hash; for example, a message
        // created at 1000 ms whose text hashes to 42 gets id 1042.
        return getItem(position).getCreatedAt().getTime() + getItem(position).getText().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = chatMessages.get(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_chat_message, parent, false);
        }
        TextView chatMessageText = (TextView) convertView.findViewById(R.id.chatMessage);
        TextView chatMessageDate = (TextView) convertView.findViewById(R.id.chatMessageDate);
        TextView chatMessageAuthor = (TextView) convertView.findViewById(R.id.chatMessageAuthor);
        chatMessageText.setText(chatMessage.getText());
        chatMessageDate.setText(DateUtils.getRelativeTimeSpanString(WhisperApplication.getInstance(), chatMessage.getCreatedAt().getTime()));
        // If the sender id equals the chat id, the label is the chat's user name plus one fixed
        // suffix; otherwise a second fixed label is shown.
        chatMessageAuthor.setText(chatMessage.getSenderId().equals(chat.getId()) ? chat.getUserName() + " powidzia\u0139\u201a(a):" : "Ty powiedzia\u0139\u201ae\u0139\u203a:");
        return convertView;
    }

    public void addChatMessages(List<ChatMessage> chatMessages) {
        if (this.chatMessages == null) {
            // The first batch is copied into a new list, so the later index-0 inserts work on a
            // list this adapter owns.
            this.chatMessages = new ArrayList<>(chatMessages);
        } else {
            // Inserting at index 0 puts the whole batch ahead of the messages already shown and
            // keeps the batch's own order.
            this.chatMessages.addAll(0, chatMessages);
        }
        notifyDataSetChanged();
    }

    public void addChatMessage(ChatMessage chatMessage) {
        // Needs a list set first by setChatMessages or addChatMessages, since on a null list this
        // throws NullPointerException.
        this.chatMessages.add(chatMessage);
        notifyDataSetChanged();
    }
}
