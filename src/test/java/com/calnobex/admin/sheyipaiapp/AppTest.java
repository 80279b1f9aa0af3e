/*
 * Base class for Robolectric tests that run with a paused main looper. Each test gets a fresh
 * in-process ApiServer on a free port, and the app is pointed at it through the api.base.url
 * system property. The helpers drive the app as a user would. login goes through the login screen.
 * waitFor and settle pump the main looper until OkGo's HTTP calls have finished and their
 * callbacks have run. pull feeds touch events to a refresh layout, offline points requests at a
 * closed port, and texts collects visible text for assertions.
 */
package com.calnobex.admin.sheyipaiapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;

import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/** Base of the app's tests: the API stand-in runs in-process and the app's requests go to it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /** The seeded user of stubs/apistub/seed.json. */
    protected static final String USER_PHONE = "13900000001";
    protected static final String USER_PASSWORD = "123456";

    /** A fresh API stand-in for each test, seeded anew. */
    protected ApiServer api;

    @Before
    public void startApi() throws ReflectiveOperationException {
        // PrefsUtils keeps the preferences of the first application it saw; each test has a new one.
        Field prefs = PrefsUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // Port 0 lets the server pick a free port; baseUrl reports the port it chose.
        api = ApiServer.start(0);
        // Set before any screen is built. offline() changes the property during a test, so the app
        // reads it per request.
        System.setProperty("api.base.url", api.baseUrl());
    }

    @After
    public void stopApi() {
        // Stopped so each test starts with its own server and seed.
        api.stop();
        // the image loader's threads outlive the test: stop them before they answer into the next one
        ImageLoader.getInstance().destroy();
    }

    /** Logs in through the login screen as a person does; the seeded user by default. */
    protected static void login(String phone, String password) {
        // setup() takes the activity through create, start and resume, so its views exist.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_userName)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_userPass)).setText(password);
        screen.findViewById(R.id.tv_login).performClick();
        // Login counts as done once PrefsUtils stores isLogin as true and no request is still
        // running.
        waitFor(() -> PrefsUtils.getBoolean(screen, "isLogin", false));
    }

    protected static void login() {
        login(USER_PHONE, USER_PASSWORD);
    }

    /**
     * Runs the main looper until the condition holds and every request the app sent has been answered and handled
     * (requests answer on other threads).
     */
    protected static void waitFor(BooleanSupplier condition) {
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // A ten-second limit in wall-clock time, because requests run on real threads.
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3; ) {
            // Needs three passes in a row where the condition holds and no call is running,
            // because a callback run by idle() may start another request; any failing pass resets
            // the count to zero.
            quiet = condition.getAsBoolean() && calls.runningCallsCount() == 0 ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // In PAUSED mode, posted tasks, including response callbacks handed to the main
            // thread, run only when the looper is idled like this.
            shadowOf(Looper.getMainLooper()).idle();
            if (quiet == 0) {
                try {
                    // Sleeps only while not quiet, giving the network threads time to answer.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the main looper until every request the app sent has been answered and handled. */
    protected static void settle() {
        // The condition is always true, so this waits only for three quiet passes.
        waitFor(() -> true);
    }

    /** A finger drags a refresh layout down (dy > 0: refresh) or up (dy < 0: load more) and lets go; the answer isn't handled yet. */
    protected static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp. onTouchEvent is called directly, so dispatch and
        // interception are skipped.
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // Starts at y 400, so dy 300 ends the drag at y 700.
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    /** Runs a step while the app's requests go to a closed port, as when the network is down, and lets them fail. */
    protected void offline(Runnable step) {
        // Nothing listens on port 1 of the loopback address, so connections are refused.
        System.setProperty("api.base.url", "http://127.0.0.1:1");
        step.run();
        settle();
        // The real URL is restored only after the failures have been handled, so every request
        // from step sees the closed port.
        System.setProperty("api.base.url", api.baseUrl());
    }

    /** All texts a view tree shows, in order. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden subtrees are skipped entirely.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped; each text is followed by a newline. EditText and Button are
        // TextViews, so their text is included too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
