package net.calvato.htbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import net.calvato.htbus.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Base of the job tests: a fresh backend stand-in for each test, reached through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start().useAsProxy();
    }

    @After
    public void stopBackend() {
        // Cancels the app's requests still running before the backend stops, so none is left aimed
        // at a stopped backend when the next test starts.
        OkGo.getInstance().cancelAll();
        backend.stop();
        // The backend logs any request it saw as plain HTTP, and any such request fails the test,
        // with those requests in the message.
        assertTrue("sent as plain HTTP: " + backend.cleartext, backend.cleartext.isEmpty());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where the app's HTTP answers arrive, until the condition holds (at most 10 s). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Deadline is 10000 ms, that is 10 s of wall time, while the looper's own clock is left
        // alone.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what is queued first, so an answer that has already arrived is seen before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds on the last pass still
            // passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the backend has answered this many requests to the path, then lets the answer arrive. */
    protected void waitForRequest(String path, int count) {
        // Compares whole paths exactly, case included, and counts every request so far. The count
        // passed is a running total for the test, not a count of new requests.
        waitFor(path, () -> backend.requests.stream().filter(path::equals).count() >= count);
        // The backend logging a request doesn't mean its answer has reached the app yet.
        settle();
    }

    /** Lets answers already on their way reach the main looper. */
    protected static void settle() {
        // About 30 rounds of 10 ms, roughly 300 ms of wall time, for answers on background threads
        // to post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last pass runs what arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a session of a new backend customer as the login screen does. */
    protected BackendServer.Customer logIn(String phone, int balance) {
        BackendServer.Customer c = backend.addCustomer(phone);
        c.balance = balance;
        // The same keys the app reads, so screens built after this see a logged-in customer.
        SPUtil.put(context(), "OPEN_ID_KEY", c.openid);
        SPUtil.put(context(), "SESSION_KEY", c.session);
        SPUtil.put(context(), "PHONE_KEY", phone);
        SPUtil.put(context(), "BALANCE_KEY", balance);
        return c;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity the app started (or null), from the application's record. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the app started last, as Android would, and lets its first answers arrive. */
    protected static <T extends Activity> T open(Class<T> screen) {
        Intent intent = nextStarted();
        // Fails here on a wrong screen rather than building one; a null intent, when nothing was
        // started, throws instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The texts a list's row shows. */
    protected static String row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row on every call.
        return texts(list.getAdapter().getView(i, null, list));
    }

    /** Taps a list's row and lets what it asks for arrive. */
    protected static void clickRow(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    /** How many of the views in a tab screen's content show (a fragment each). */
    protected static int shown(Activity a, int content) {
        ViewGroup g = (ViewGroup) a.findViewById(content);
        int n = 0;
        for (int i = 0; i < g.getChildCount(); i++) {
            n += g.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** The texts of the visible TextViews under a view, in layout order, one a line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden or gone view is skipped with its whole subtree; a TextView with empty text adds
        // no line.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
