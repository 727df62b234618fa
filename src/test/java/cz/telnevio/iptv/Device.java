package cz.telnevio.iptv;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;
import stubs.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android system's part for the app under Robolectric, which records what the app starts
 * but runs none of it: starts the activities and services the app starts (bound services through
 * Robolectric's real bound services), stops and destroys what finishes, runs the main looper and waits
 * for background work. The backend stand-in from stubs/ runs beside it on a free port.
 */
public class Device {
    public final Backend backend;
    /** Every service intent the app started, in order. */
    public final List<Intent> startedServices = new ArrayList<>();
    /** Every activity intent the app started, in order. */
    public final List<Intent> startedActivities = new ArrayList<>();
    /** Where each screen is printed as it opens, when set. */
    public java.io.PrintStream log;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private int startId;
    /** The status the app exited with (System.exit), or null while it runs. */
    public volatile Integer exitStatus;

    public Device() throws Exception {
        // Port 0 lets the backend take a free port; its URL reaches the app through the
        // iptv.server property.
        backend = new Backend(0);
        System.setProperty("iptv.server", backend.url());
        // Makes Robolectric run the real service when the app binds one.
        System.setProperty("robolectric.bindRealServices", "true");
        // Clearing the static default bus makes EventBus.getDefault() build a new one, so
        // subscribers from an earlier test get no events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        SleepingClock.sleeps.clear();
        // checkPermission allows everything; only exit is intercepted. An exit from the app's
        // threads throws instead of ending the JVM, and exitStatus records it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (Thread.currentThread().getName().equals("main")) {
                    return; // the test runner's own exit
                }
                // the app's process ends: recorded, and the thread that asked stops here
                exitStatus = status;
                throw new SecurityException("the app exited with " + status);
            }
        });
    }

    /** Closes what still runs, so that no timer of this run reaches the next, and stops the backend. */
    public void shutdown() {
        // From the top down. Only the top activity is resumed, so only it is paused, and not after
        // the app exited. Failures are ignored so every activity still gets destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            try {
                if (i == stack.size() - 1 && exitStatus == null) {
                    c.pause();
                }
                c.stop().destroy();
            } catch (RuntimeException e) {
                // already stopped, or the app broke in its own onDestroy: the run is over anyway
            }
        }
        stack.clear();
        // Runs what the destroyed activities posted before their services are destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceController<?> s : services) {
            s.destroy();
        }
        services.clear();
        // Removed, so the next Device installs its own.
        System.setSecurityManager(null);
        backend.stop();
    }

    public Activity launch(Class<? extends Activity> activity) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    public Activity launch(Intent intent) {
        startActivity(intent);
        settle();
        return current();
    }

    /** The activity on top, or null when all have finished. */
    public Activity current() {
        // Null after an exit too, even though controllers remain on the stack.
        return stack.isEmpty() || exitStatus != null ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T> T current(Class<T> type) {
        Activity top = current();
        if (!type.isInstance(top)) {
            throw new AssertionError("on screen: " + (top == null ? "nothing" : top.getClass().getSimpleName()) + ", expected " + type.getSimpleName());
        }
        return (T) top;
    }

    /** Runs the main looper, what the app starts and the background work, until all is quiet. */
    public void settle() {
        // Returns after 300 ms with nothing to do, polling every 20 ms. After 20 s it returns
        // anyway, without failing.
        long deadline = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            // what the app started runs first, as a device starts a service at once
            busy |= startServices();
            shadowOf(Looper.getMainLooper()).idle();
            // busy is set in the update clause, so it runs only after an intent was taken.
            for (Intent s; (s = app.getNextStoppedService()) != null; busy = true) {
                stopService(s.getComponent().getClassName());
            }
            for (Intent a; (a = app.getNextStartedActivity()) != null; busy = true) {
                startActivity(a);
            }
            busy |= closeFinished();
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // AsyncTasks count as work while any runs or waits in the queue.
            busy |= tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            for (ServiceController<?> s : services) {
                busy |= working(s.get());
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            sleep(20);
        }
    }

    /** Lets time pass on the main looper (delayed posts, toasts), then settles. */
    public void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** The back key on the top activity. */
    public void back() {
        current().onBackPressed();
        settle();
    }

    private void startActivity(Intent intent) {
        startedActivities.add(intent);
        if (intent.getComponent() == null) {
            return; // an installer or a viewer of the system: only recorded
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The old top is paused and stopped unless it is finishing; closeFinished handles
            // finishing ones.
            if (!stack.isEmpty() && !current().isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.create().start().postCreate(null).resume();
            // Services the new activity started in onCreate or onResume run before it becomes
            // visible.
            startServices();
            controller.visible();
            if (log != null) {
                log.print(screen());
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Finished activities are removed from the top down. Only the top one was resumed, so only it
     * is paused, and the new top is restarted and resumed.
     */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                stack.remove(i);
                if (top) {
                    c.pause();
                }
                c.stop().destroy();
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                closed = true;
            }
        }
        return closed;
    }

    private boolean startServices() {
        boolean started = false;
        try {
            // started becomes true only after an intent was taken.
            for (Intent s; (s = app.getNextStartedService()) != null; started = true) {
                startService(s);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return started;
    }

    // Robolectric records a bound service's intent as started too; the app starts only its
    // IntentServices, and binds its other services, which Robolectric's real bound services run.
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        // Other services are neither run nor recorded here; binding runs them.
        if (!IntentService.class.isAssignableFrom(Class.forName(name))) {
            return;
        }
        startedServices.add(intent);
        // A running service gets another start command with a new id, as on a device, instead of a
        // second instance.
        for (ServiceController<?> s : services) {
            if (s.get().getClass().getName().equals(name)) {
                s.withIntent(intent).startCommand(0, ++startId);
                return;
            }
        }
        ServiceController<?> s = Robolectric.buildService(Class.forName(name).asSubclass(IntentService.class), intent);
        services.add(s);
        s.create().startCommand(0, ++startId);
    }

    private void stopService(String name) {
        // Iterates over a copy, since matching controllers are removed from the list inside the
        // loop.
        for (ServiceController<?> s : new ArrayList<>(services)) {
            if (s.get().getClass().getName().equals(name)) {
                services.remove(s);
                s.destroy();
            }
        }
    }

    /** The started service of that class, if it runs. */
    public <T> T service(Class<T> type) {
        for (ServiceController<?> s : services) {
            if (type.isInstance(s.get())) {
                return type.cast(s.get());
            }
        }
        return null;
    }

    // An IntentService works while its thread runs a request; a waiting one (idle, or asleep in
    // SleepingClock) is not working.
    private static boolean working(Object service) {
        try {
            Field f = IntentService.class.getDeclaredField("mServiceLooper");
            f.setAccessible(true);
            Thread.State state = ((Looper) f.get(service)).getThread().getState();
            // Only RUNNABLE and BLOCKED count as work; WAITING and TIMED_WAITING threads are idle
            // or asleep.
            return state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the screen shows: the top activity, its visible texts and an open dialog. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = current();
        out.append("== ").append(top == null ? "(app closed)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            texts(top.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is listed only when the top activity owns it, so one left over from a closed
        // screen is not shown.
        if (dialog != null && dialog.isShowing() && owner(dialog.getContext()) == top) {
            out.append("   [dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("   [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static Context owner(Context context) {
        // Unwraps wrappers such as a themed context until the Activity, or the innermost base
        // context, is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view is skipped with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Newlines are flattened to keep one line per text; an empty field shows its hint in
            // brackets.
            if (text.getText().length() > 0) {
                out.append("   ").append(text.getText().toString().replace('\n', ' ')).append('\n');
            } else if (text.getHint() != null) {
                out.append("   [").append(text.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared.
            Thread.currentThread().interrupt();
        }
    }
}
