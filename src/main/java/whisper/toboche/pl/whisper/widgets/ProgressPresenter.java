/*
 * Lets callers show or hide progress without depending on its implementation.
 */
package whisper.toboche.pl.whisper.widgets;

public interface ProgressPresenter {

    public void showProgress();

    public void hideProgress();

}
