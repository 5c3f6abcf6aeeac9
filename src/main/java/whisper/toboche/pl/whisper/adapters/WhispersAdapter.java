/*
 * Feeds a list view with whispers. Each row shows the whisper's image loaded by Picasso, its reply
 * count and its like count from the app-wide LikesService. Rows keep their looked-up views in a
 * ViewHolder stored as the view's tag, so a recycled row skips the id lookups.
 */
package whisper.toboche.pl.whisper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.application.WhisperApplication;
import whisper.toboche.pl.whisper.model.Whisper;

public class WhispersAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    /**
     * Starts empty, so getCount is 0 and addWhispers can append before any setWhispers call.
     */
    private List<Whisper> whispers = new ArrayList<>();
    private Context context;

    public WhispersAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public List<Whisper> getWhispers() {
        return whispers;
    }

    /**
     * Does not notify observers, so the caller must call notifyDataSetChanged for the view to show
     * the new list.
     */
    public void setWhispers(List<Whisper> whispers) {
        this.whispers = whispers;
    }

    /**
     * Needs notifyDataSetChanged afterwards as well before the new rows appear.
     */
    public void addWhispers(List<Whisper> whispers) {
        this.whispers.addAll(whispers);
    }

    @Override
    public int getCount() {
        return whispers == null ? 0 : whispers.size();
    }

    @Override
    public Object getItem(int position) {
        return whispers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_whisper, parent, false);
            viewHolder = new ViewHolder(convertView);
            // The tag carries the holder to later calls that reuse this row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Whisper whisper = whispers.get(position);
        // If the image fails to load, the launcher icon is shown instead.
        Picasso.with(context).load(whisper.getUrl()).error(R.drawable.ic_launcher).into(viewHolder.image);
        viewHolder.replies.setText(Integer.toString(whisper.getReplies()));
        // The like count is read from LikesService each time the row is bound, not from the
        // whisper itself.
        viewHolder.likes.setText(Integer.toString(WhisperApplication.getInstance().getLikesService().getLikesNumber(whisper)));
        return convertView;
    }

    private static class ViewHolder {
        private ImageView image;
        private TextView replies;
        private TextView likes;

        public ViewHolder(View view) {
            this.image = (ImageView) view.findViewById(R.id.whisperImage);
            this.likes = (TextView) view.findViewById(R.id.likes);
            this.replies = (TextView) view.findViewById(R.id.replies);
        }
    }
}
