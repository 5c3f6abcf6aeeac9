/*
 * Feeds PagedWhisperCallback built answers with an optional Content-Range header. It checks the
 * offset, the total and the more-to-load flag the callback keeps between pages.
 */
package whisper.toboche.pl.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import whisper.toboche.pl.whisper.callbacks.PagedWhisperCallback;
import whisper.toboche.pl.whisper.model.Whisper;

public class PagedWhisperCallbackTest {

    private final List<List<Whisper>> delivered = new ArrayList<>();

    /**
     * Records each delivered page; failures are not exercised here.
     */
    private final PagedWhisperCallback callback = new PagedWhisperCallback() {
        @Override
        protected void onWhispersLoaded(List<Whisper> whispers) {
            delivered.add(whispers);
        }

        @Override
        public void failure(RetrofitError retrofitError) {
        }
    };

    private void receive(int whispers, String contentRange) {
        List<Header> headers = contentRange == null ? Collections.emptyList()
                : Collections.singletonList(new Header("Content-Range", contentRange));
        // n copies of one empty Whisper, since only the count and the header matter.
        callback.success(Collections.nCopies(whispers, new Whisper()), new Response("http://host/whispers", 200, "OK", headers, null));
    }

    @Test
    public void nextOffsetComesFromTheHeaderAndPagingStopsAtTheTotal() {
        // "items 0-10/12" sets the next offset to 10 and the total to 12, which leaves 2 to load.
        receive(10, "items 0-10/12");
        assertEquals(10, callback.getCurrentOffset());
        assertEquals(12, callback.getTotalItemsToShow());
        assertTrue(callback.isAllItemsNotShown());
        // "items 10-12/12" moves the offset to 12, which equals the total, so paging stops.
        receive(2, "items 10-12/12");
        assertEquals(12, callback.getCurrentOffset());
        assertFalse(callback.isAllItemsNotShown());
        assertEquals(2, delivered.size());
    }

    @Test
    public void emptyPageStopsAndAnswerWithoutRangeIsIgnored() {
        // Without the header the page is not delivered and paging stays open.
        receive(3, null);
        assertEquals(0, delivered.size());
        assertTrue(callback.isAllItemsNotShown());
        // An empty page ends paging even though the header's total is 5.
        receive(0, "items 0-0/5");
        assertFalse(callback.isAllItemsNotShown());
    }
}
