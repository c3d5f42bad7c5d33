package com.priravio.cigarette;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.priravio.cigarette.util.PreManager;

import standin.StandInServer;

/**
 * Runs the app as its host would: the stand-in server answers for the app's servers, the server
 * address settings point at it, and each activity the app starts is started in turn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StandInServer server;
	protected Application app;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = new StandInServer(0);
			server.start();
		}
		app = RuntimeEnvironment.getApplication();
		String all = "http://127.0.0.1:" + server.port() + "/allbiz";
		PreManager.instance().saveAllServerUrl(app, all);
		PreManager.instance().saveRouteAllServerUrl(app, all);
	}

	/** Lets the main looper and the app's background work run until done holds. */
	protected void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for from to start an activity, checks its class and starts it. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return start(expected, next[0]);
	}
}
