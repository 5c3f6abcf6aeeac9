/*
 * Shows the tags of one whisper in a RecyclerView, each row with the tag text and a remove button.
 * Removing a tag edits the whisper's own tag list and then redraws the whole list, so the whisper
 * stays the only source of the rows.
 */
package whisper.toboche.pl.whisper.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.model.Whisper;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagViewHolder> {
    private Whisper whisper;

    public TagsAdapter(Whisper whisper) {
        this.whisper = whisper;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = layoutInflater.inflate(R.layout.item_tag, viewGroup, false);
        return new TagViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TagViewHolder tagViewHolder, int position) {
        // Binding happens only for positions below getItemCount, so a null whisper or tag list
        // never reaches this line.
        final String currentTag = whisper.getTags().get(position);
        tagViewHolder.tagText.setText(currentTag);
        tagViewHolder.removeTag.setOnClickListener(view -> {
            // Removes by value, not by position, so the click still targets this tag after others
            // shift; with duplicates, the first equal tag is removed.
            whisper.getTags().remove(currentTag);
            notifyDataSetChanged();
        });
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return whisper != null && whisper.getTags() != null ? whisper.getTags().size() : 0;
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.tag)
        TextView tagText;
        @InjectView(R.id.removeTag)
        ImageButton removeTag;

        public TagViewHolder(View itemView) {
            super(itemView);
            // Assigns tagText and removeTag from itemView through the matching view injector.
            ButterKnife.inject(this, itemView);

        }
    }
}
