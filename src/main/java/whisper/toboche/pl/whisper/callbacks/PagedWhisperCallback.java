/*
 * Retrofit callback for one whisper page that reads its paging state from the Content-Range
 * response header. Success parses that header, passes the list to onWhispersLoaded and only then
 * advances currentOffset, so one instance carries the offset, the total and the more-to-show flag
 * from page to page.
 */
package whisper.toboche.pl.whisper.callbacks;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import whisper.toboche.pl.whisper.model.Whisper;

public abstract class PagedWhisperCallback implements Callback<List<Whisper>> {

    public boolean isAllItemsNotShown() {
        return allItemsNotShown;
    }

    private boolean allItemsNotShown = true;

    private int currentOffset;
    private int totalItemsToShow;

    public int getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(int currentOffset) {
        this.currentOffset = currentOffset;
    }

    public int getTotalItemsToShow() {
        return totalItemsToShow;
    }


    @Override
    public void success(List<Whisper> whispers, Response response) {
        for (Header header : response.getHeaders()) {
            if ("Content-Range".equals(header.getName())) {
                String headerValue = header.getValue();

                // For "items 0-9/25" the text between the last dash and the last slash yields 9
                // and the text after the slash yields 25; non-numeric parts throw
                // NumberFormatException.
                int lastItemShownIndex = new Integer(
                        headerValue.substring(headerValue.lastIndexOf("-") + 1, headerValue.lastIndexOf("/")));

                totalItemsToShow = new Integer(
                        headerValue.substring(headerValue.lastIndexOf("/") + 1, headerValue.length()));

                // With 9 and 25 this is true; an empty page, or a range ending at the total, makes
                // it false.
                allItemsNotShown = totalItemsToShow != lastItemShownIndex && whispers.size() != 0;
                onWhispersLoaded(whispers);
                currentOffset = lastItemShownIndex;
            }
        }
    }

    protected abstract void onWhispersLoaded(List<Whisper> whispers);

    @Override
    public abstract void failure(RetrofitError retrofitError);

}
