/*
 * Shared harness for the app's tests: one BackendServer for the whole JVM, with proxy properties
 * that point the app's HTTP traffic at it. It cleans up static singletons after each test and
 * offers helpers to log in, cut the network, run the main looper until a condition holds, follow
 * started activities and read visible text. Tests call waitUntil after any action whose result
 * comes from the network, because replies arrive on other threads and are posted to the main
 * looper.
 */
package com.norbelio.virtual;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelio.virtual.beans.LoginInfo;
import com.norbelio.virtual.beans.StatusInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.download.database.YGDownloadDao;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.server.BackendServer;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs under Robolectric as its host starts it, and the backend
 * replacement (stubs/server) runs in this JVM, reached through the JVM's http and https proxy settings.
 * The JDK's own TLS serves the https side, so Robolectric's Conscrypt provider stays out.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
    /**
     * Static so it outlives each test's application; the first test creates it and later tests
     * reuse it.
     */
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port.
            server = BackendServer.start(0);
            // Installed once together with the server, so HTTPS connections accept the server's
            // certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSockets());
        }
        // Set before every test so each one starts pointed at the server whatever earlier code
        // left in these properties; https goes through the server's tunnel port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        // The runtime permissions a user grants when the splash asks for them.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Each test has its own application: the process-wide singletons of the last one go with it. */
    @After
    public void endProcess() throws Exception {
        // Logs out so no session carries over into the next test.
        User.getInstance().recycleUser();
        // Clearing these static instances makes the next test's application build new ones instead
        // of reusing objects tied to the old application.
        Field dao = YGDownloadDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        dao.set(null, null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // ButterKnife turns its click debouncer back on through a main-looper post that may be dropped.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // Setting it back to true here keeps the first click of the next test from being ignored.
        clicks.set(null, true);
    }

    /** Logs a new user in by SMS code through the app's own NetHelper, as LoginActivity does. */
    protected static LoginInfo.Data login() throws Exception {
        // Builds a new 11-digit number on each call from 139 and eight digits of the clock in
        // microseconds: nanoTime 123456789012345 gives 123456789012, modulo 100000000 gives
        // 56789012, so the number is 13956789012.
        final String mobile = "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        // The reply to the send is ignored; the wait below watches the server for the issued code
        // instead.
        NetHelper.sendVerifyCode(1, mobile, new IResponse<StatusInfo>() {
            @Override
            public void onData(StatusInfo data) {
            }
        });
        waitUntil("the SMS code", () -> server.lastCode(mobile) != null);
        // A one-element array lets the anonymous callback hand back its result.
        final LoginInfo[] got = new LoginInfo[1];
        NetHelper.loginOrRegisterByCode(mobile, server.lastCode(mobile), new IResponse<LoginInfo>() {
            @Override
            public void onData(LoginInfo data) {
                got[0] = data;
            }
        });
        waitUntil("the login", () -> got[0] != null);
        // The reply is applied to User here, so callers are logged in when this returns.
        User.getInstance().setLoginInfo(got[0].getData());
        return got[0].getData();
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the steps with the server out of reach: the proxy points at a closed port. */
    protected static void unreachable(Action steps) throws Exception {
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // connections through the proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            steps.run();
        } finally {
            // The server ports are restored even when the steps throw, so the rest of the test
            // reaches the server again.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the clock run (50 ms a step) until the condition holds, 15 s at most. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, while idleFor moves Robolectric's clock 50 ms on each
        // turn; the 10 ms sleep gives network threads real time to answer.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Waits for the app to start an activity and returns its intent. */
    protected static Intent waitForStarted(final Class<? extends Activity> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Drains every start recorded so far, keeping the last one for type and dropping
                // the others, so a later call sees only newer starts.
                while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Starts the activity the app asked for, as Android would. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts a user sees on the screen, in order. */
    protected static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the recursion stops here.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, and the texts are collected depth first in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
