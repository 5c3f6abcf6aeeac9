/*
 * Wires a WhisperTagsChoosingFragment to its layout. inject binds the newTagText and tagsList
 * fields and makes the addNewTag view call the fragment's addNewTag method; reset sets the two
 * fields to null.
 */
package whisper.toboche.pl.whisper.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import whisper.toboche.pl.whisper.R;

public class WhisperTagsChoosingFragment$$ViewInjector<T extends whisper.toboche.pl.whisper.fragments.WhisperTagsChoosingFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.newTagText, "field 'newTagText'");
    target.newTagText = finder.castView(view, R.id.newTagText, "field 'newTagText'");
    view = finder.findRequiredView(source, R.id.tagsList, "field 'tagsList'");
    target.tagsList = finder.castView(view, R.id.tagsList, "field 'tagsList'");
    view = finder.findRequiredView(source, R.id.addNewTag, "method 'addNewTag'");
    // A debouncing listener ignores clicks fired in quick succession and passes one of them to
    // addNewTag.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addNewTag();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listener stays on the view.
   */
  @Override public void reset(T target) {
    target.newTagText = null;
    target.tagsList = null;
  }
}
