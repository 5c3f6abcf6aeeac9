/*
 * Binds the tutorialImage field of a TutorialItemFragment to the R.id.tutorialImage view on inject
 * and sets it back to null on reset.
 */
package whisper.toboche.pl.whisper.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import whisper.toboche.pl.whisper.R;

public class TutorialItemFragment$$ViewInjector<T extends whisper.toboche.pl.whisper.fragments.TutorialItemFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // A missing view fails here, and the error names the field.
    view = finder.findRequiredView(source, R.id.tutorialImage, "field 'tutorialImage'");
    target.tutorialImage = finder.castView(view, R.id.tutorialImage, "field 'tutorialImage'");
  }

  @Override public void reset(T target) {
    target.tutorialImage = null;
  }
}
