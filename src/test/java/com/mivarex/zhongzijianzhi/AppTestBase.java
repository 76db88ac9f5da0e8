/*
 * Gives the tests static helpers that act on screens as a user would. start builds an activity and
 * runs it to resumed; type and click act on views by id; text reads them. waitFor and settle run
 * the main looper, so replies posted from the network thread get handled. login chains these steps
 * through LoginActivity, and loggedIn reads the account that LoginManager stored.
 */
package com.mivarex.zhongzijianzhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.activity.LoginActivity;
import com.mivarex.zhongzijianzhi.helper.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh stand-in server on a free port of 127.0.0.1, seeded from stubs/server/seed.json, and the app's
 * server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; getPort returns the port it chose.
        server = StandInServer.start(0, Paths.get("stubs/server/seed.json"));
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/api/");
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that nothing after this test points at the stopped server.
        System.clearProperty("server.url");
    }

    /** Runs the main looper until the condition holds: replies arrive from the network thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows ten seconds in all. The looper is idled before each check, so pending work runs
        // even when the condition already holds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition met right at the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected static void settle() throws Exception {
        // Thirty rounds, about 300 ms, for work that has nothing to wait on, such as fragment
        // commits.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false for a view with no click listener, so a dead control fails
        // here.
        assertTrue(view.performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the screen that the activity started last, checking it is of the given type. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the recorded intent; if nothing was started this is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Logs in through LoginActivity, as a user would. */
    protected static void login(String phone, String password) throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, phone);
        type(login, R.id.pwd, password);
        click(login, R.id.login);
        // Only a successful login finishes the screen; a refused one runs into the timeout.
        waitFor(login::isFinishing);
    }

    protected static boolean loggedIn() {
        return LoginManager.getInstance().getAccount(RuntimeEnvironment.getApplication()).isLogin;
    }
}
