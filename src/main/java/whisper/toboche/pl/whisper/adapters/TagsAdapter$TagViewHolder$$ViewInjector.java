/*
 * Fills a TagViewHolder's two view fields from an item view by id, and clears them again on reset.
 */
package whisper.toboche.pl.whisper.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import whisper.toboche.pl.whisper.R;

public class TagsAdapter$TagViewHolder$$ViewInjector<T extends TagsAdapter.TagViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup, where the quoted field name labels the failure if the id is missing from
    // the layout.
    view = finder.findRequiredView(source, R.id.tag, "field 'tagText'");
    target.tagText = finder.castView(view, R.id.tag, "field 'tagText'");
    view = finder.findRequiredView(source, R.id.removeTag, "field 'removeTag'");
    target.removeTag = finder.castView(view, R.id.removeTag, "field 'removeTag'");
  }

  /**
   * Drops the references so the holder no longer points at the views.
   */
  @Override public void reset(T target) {
    target.tagText = null;
    target.removeTag = null;
  }
}
