package whisper.toboche.pl.whisper.communication;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * A bus that may be posted to from any thread: the events reach the wrapped bus on the main
 * thread, which is the only one Otto's Bus accepts.
 */
public class MainThreadBus extends Bus {
    private final Bus bus;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadBus(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handler.post(() -> bus.post(event));
        }
    }
}
