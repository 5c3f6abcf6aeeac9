/*
 * Feeds a list view with chats, each row showing the other user's name and, as relative time, when
 * the chat was created. The chat list starts null. setChats replaces it and addChats extends it at
 * its end, and both trigger a redraw. Item ids are just row positions.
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

public class ChatsAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    /**
     * Null until setChats or addChats runs; getCount treats null as an empty list.
     */
    private List<Chat> chats;

    public ChatsAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    public List<Chat> getChats() {
        return chats;
    }

    public void setChats(List<Chat> chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /**
     * The ids are row positions, which change when the chats do.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }
    public void addChats(List<Chat> chats){
        if(this.chats == null){
            // The first batch is copied into a new ArrayList, so later appends do not touch the
            // caller's list.
            this.chats = new ArrayList<Chat>(chats);
        }else {
            // New chats go after the existing ones, unlike ChatAdapter, which prepends.
            this.chats.addAll(chats);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chats == null ? 0 : chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Chat chat = chats.get(position);
        // Rows are reused: a row is inflated only when convertView is null, so every view in it
        // must be set again on each call.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_chat, parent, false);
        }
        TextView userName = (TextView) convertView.findViewById(R.id.chatUserName);
        TextView createdAt = (TextView) convertView.findViewById(R.id.chatCreatedDate);
        userName.setText(chat.getUserName());
        // Without a creation date the date view is cleared, so a recycled row shows no old date.
        if (chat.getCreatedAt() != null) {
            createdAt.setText(DateUtils.getRelativeTimeSpanString(WhisperApplication.getInstance(), chat.getCreatedAt().getTime()));
        } else {
            createdAt.setText("");
        }
        return convertView;
    }

}
