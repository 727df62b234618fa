package cz.telnevio.iptv;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * SystemClock whose sleep really waits, as on a device, instead of Robolectric's instant advance that
 * would leave PingService's loop spinning: each sleep is recorded and waits until a test wakes it.
 */
@Implements(SystemClock.class)
public class SleepingClock extends ShadowPausedSystemClock {
    public static final BlockingQueue<Long> sleeps = new LinkedBlockingQueue<>();
    /**
     * No permits at first, so every sleep blocks until a test releases one.
     */
    private static final Semaphore wake = new Semaphore(0);

    @Implementation
    protected static void sleep(long ms) {
        sleeps.add(ms);
        // Not ended by interrupts: only a wake from a test ends a sleep.
        wake.acquireUninterruptibly();
    }

    /** Ends every sleep that is waiting (a stopped loop then ends), and leaves no wake over. */
    public static void wakeAll() throws InterruptedException {
        // At most 1,000 rounds of 10 ms, about 10 s; the pause lets a woken thread leave or start
        // its next sleep.
        for (int i = 0; i < 1000 && wake.hasQueuedThreads(); i++) {
            wake.release();
            Thread.sleep(10);
        }
        // A release that no thread took would otherwise end the next test's first sleep at once.
        wake.drainPermits();
    }

    /** Ends one sleep that is waiting, or the next one to start. */
    public static void wakeOne() {
        wake.release();
    }
}
