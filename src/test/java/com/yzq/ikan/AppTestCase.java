/*
 * Base for Robolectric tests that drive the whole app against a local ReplacementServer. Before
 * each test the server is started once per JVM, the settings are pointed at it, and it is reset.
 * After each test the activity is stopped and the app's singletons are cleared through reflection,
 * so the next test builds new ones. Helpers in between sign in, launch or recreate MyActivity, run
 * a step with the server down, and pump the paused main looper while polling a condition. Others
 * find views and fragments and read server answers. In paused mode, work posted to the main thread
 * runs only when a test idles the looper.
 */
package com.yzq.ikan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yzq.ikan.util.NetworkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/**
 * Runs the app as MyApplication and MyActivity join it, against the replacement server in stubs/.
 * The app's singletons outlive a Robolectric test, so each test starts from fresh ones.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    /**
     * Static, so one server serves every test in the JVM; startServer resets its state before each
     * test.
     */
    protected static ReplacementServer sServer;
    protected ActivityController<MyActivity> mController;
    protected MyActivity mActivity;

    @Before
    public void startServer() throws Exception {
        if (sServer == null) {
            // Port 0 leaves the choice of port to the server; offline later reads the real port
            // back from base().
            sServer = ReplacementServer.start(0);
            sServer.pointSettingsHere();
        }
        sServer.reset();
    }

    /** MyApplication builds the singletons before a test starts, so the next test's are made fresh here. */
    @After
    public void stopActivity() throws Exception {
        try {
            if (mController != null) {
                mController.pause().stop();
            }
        } finally {
            // Runs in finally, so the singletons are cleared even when stopping the activity
            // throws.
            forgetAll();
        }
    }

    private void forgetAll() throws Exception {
        // The queue is stopped before NetworkHelper is forgotten. queue() reaches the queue
        // through NetworkHelper.getInstance, so once the helper is forgotten this test's queue can
        // no longer be found.
        queue().stop();
        forget("NetworkHelper", "DBHelper", "DataBackuper", "InflaterHelper", "ImageLoaderHelper", "User", "URLHelper");
        // ImageLoader is the library's own singleton, so it is destroyed here rather than through
        // forget.
        ImageLoader.getInstance().destroy();
    }

    /** The app's Volley queue. */
    protected RequestQueue queue() throws ReflectiveOperationException {
        // mQueue is private to NetworkHelper, so it is read through reflection.
        Field queue = NetworkHelper.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(NetworkHelper.getInstance(app()));
    }

    private static void forget(String... names) {
        try {
            for (String name : names) {
                // Each name must be a class in com.yzq.ikan.util with a static mInstance field.
                // Setting that field to null leaves the next getInstance to build a new object. A
                // missing class or field becomes a RuntimeException, which fails the test.
                Field field = Class.forName("com.yzq.ikan.util." + name).getDeclaredField("mInstance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a session that has not expired, as a finished sign-in leaves it. */
    protected void signIn() {
        app().getSharedPreferences("Settings", 0).edit()
                .putString("uid", sServer.demoUid())
                .putString("access_token", "test-token")
                .putLong("expire_time", System.currentTimeMillis() + 86400000L)
                .commit();
        // User and URLHelper may still hold the session read when the app started, so they are
        // dropped in order to read the new one.
        forgetUser();
    }

    /** The next User (and URLHelper, which holds it) reads the stored session again. */
    protected void forgetUser() {
        forget("User", "URLHelper");
    }

    protected MyActivity launch() {
        mController = Robolectric.buildActivity(MyActivity.class).setup();
        mActivity = mController.get();
        // setup runs the activity through create, start, resume and visible. idle then runs
        // whatever those steps posted to the main thread.
        idle();
        return mActivity;
    }

    /** The screen turns: the activity is made again and the framework restores its fragments. */
    protected void recreate() {
        mController.recreate();
        mActivity = mController.get();
        idle();
    }

    /** The step runs offline: the server is down, and comes back afterwards on its port. */
    protected void offline(Runnable step) throws IOException {
        // The port is read before stopping, because the new server has to listen on the same port
        // that the app's settings point to.
        int port = URI.create(sServer.base()).getPort();
        sServer.stop();
        try {
            step.run();
        } finally {
            // The restarted server is a new object and replaces sServer, so later helpers use it.
            sServer = ReplacementServer.start(port);
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the app's requests are answered, until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Each poll first runs the main looper's pending work, so responses delivered to the main
        // thread are handled before the condition is checked.
        waitWithoutLooper(what, () -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    /** Waits for the app's other threads, leaving what they post to the main thread unrun. */
    protected static void waitWithoutLooper(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 15 seconds, then fails with an AssertionError that names
        // what was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void click(int id) {
        click(mActivity.findViewById(id));
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    /** The dialog (or fragment) shown under the tag, once the app has shown it. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForFragment(String tag) {
        waitFor("fragment " + tag, () -> {
            Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(tag);
            // The view is required as well as the fragment, because callers go straight to getView
            // after this returns.
            return fragment != null && fragment.getView() != null;
        });
        return (T) mActivity.getFragmentManager().findFragmentByTag(tag);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signed in, the news tab's list once its first page is in. */
    protected ListView newsList() {
        signIn();
        launch();
        click(R.id.my_nav_news);
        // The nav click has just put the news fragment into the main container, so its list is
        // found there.
        ListView list = (ListView) shownFragment().getView().findViewById(R.id.news_list);
        // Waits for at least two rows, so that position 1, which openFirstNews taps, exists.
        waitFor("the news list", () -> list.getChildCount() > 1);
        return list;
    }

    /** Signed in, from the news tab, taps the newest news and waits for its dialog to load. */
    protected View openFirstNews() {
        ListView list = newsList();
        // Passes the row's view, its position and its adapter id, as a real tap would.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        View dialog = waitForFragment("news_dialog").getView();
        // The dialog counts as loaded once its title shows the news text that the replacement
        // server serves.
        waitFor("the news", () -> text(dialog, R.id.news_dialog_title).equals("星际信使第二季今晚播出第三集"));
        return dialog;
    }

    /** The answer of one of the replacement server's app services for the demo user. */
    protected static String server(String service, String query) {
        // query is appended as it is, so callers start it with "&". wuid selects the demo user,
        // and the answer is read whole as UTF-8.
        try (InputStream in = new URL(sServer.base() + "/AppService/" + service + ".jsp?wuid=" + sServer.demoUid() + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The fragment in the activity's main container. */
    protected Fragment shownFragment() {
        return mActivity.getFragmentManager().findFragmentById(R.id.my_fragment_container);
    }
}
