package com.welnovia.dust.zhhb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welnovia.dust.stub.AndroidKeyStoreStandIn;
import com.welnovia.dust.stub.MonitorServer;
import com.welnovia.dust.zhhb.app.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server stand-in runs on this machine, the device's key store is its
 * stand-in, the app is MyApplication with its shared MySocket, and the main looper's clock follows
 * real time while a test waits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    /**
     * This is set anew before each test.
     */
    protected MyApplication app;

    @Before
    public void startServer() {
        MonitorServer.start();
        AndroidKeyStoreStandIn.install();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        // The condition is checked before any idling, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            idle(20);
        }
    }

    /** Runs the main looper for about the given time. */
    protected void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // This always runs at least one 10 ms step, even for 0 ms. The looper clock advances about
        // as fast as real time, so replies posted from other threads can run.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped so that callers need no throws clause.
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Logs the shared socket in with the demo account. */
    protected void login() {
        app.mySocket.LongIn(MonitorServer.DEMO_USER, MonitorServer.DEMO_PASSWORD, null);
        // Login counts as done once the socket has a non-empty UserName.
        waitFor(() -> !app.mySocket.UserName.isEmpty());
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The activity that the given one started last, as Android would start it next. */
    protected Intent started(Activity activity) {
        // Each call consumes the intent it returns; it gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
