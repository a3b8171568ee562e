package zalvolin.android.powersearch;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Base of the app's tests: the stand-in servers of stubs/server answer the app's hosts, storage
 * is granted, and the helpers below let the app's background tasks and main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The app's background tasks handed on and not yet ended. */
    private static final AtomicInteger tasksRunning = new AtomicInteger();

    @BeforeClass
    public static void startServers() {
        stubs.StubServers.ensureStarted();
    }

    /**
     * Lets the background tasks a test started end, and gives each test fresh preferences: Prefs
     * keeps its store in static fields, which outlive a test.
     */
    @Before
    @After
    public void freshPreferences() throws Exception {
        tasksDone();
        Class<?> store = Class.forName("zalvolin.android.powersearch.helpers.PreferenceStore");
        for (String name : new String[] {"instance", "prefs", "editor"}) {
            Field field = store.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Counts each background task from the moment it is handed on until it ends; they still run
     * one after another, as AsyncTask runs them.
     */
    @Before
    public void countTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasksRunning.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasksRunning.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until no background task runs or waits, nor is started by its results. */
    protected static void tasksDone() {
        until("background tasks to end", () -> {
            boolean done = tasksRunning.get() == 0;
            idle();
            return done && tasksRunning.get() == 0;
        });
    }

    /** Waits for the background tasks queued so far, which run one after another, and their results. */
    protected static void queuedTasksDone() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        until("the queued tasks", () -> done.getCount() == 0);
        idle();
    }

    /** Stores a preference the way the app does. */
    protected static void pref(String key, Object value) {
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putAndCommit(key, value, true);
    }

    /** Reads a preference the way the app does. */
    protected static Object stored(String key, Object fallback) {
        return Prefs.getInstance(RuntimeEnvironment.getApplication()).get(key, fallback);
    }

    /** Runs what the main looper holds now. */
    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper and lets background work go on for the given time. */
    protected static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    protected static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
