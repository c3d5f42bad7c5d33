/*
 * Base for the app tests: each test begins with the app's non-final statics restored to their
 * recorded first values and a new StandInServer the app is pointed at, and ends with the server
 * stopped and queued AsyncTasks drained. Subclasses move between screens with follow, which waits
 * for the activity a screen starts and then launches it, and wait on background work with
 * idleUntil, which pumps the main looper until a condition holds.
 */
package com.priravio.cigarette;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.priravio.cigarette.activity.CigaretteListActivity;

import standin.StandInServer;
import standin.StartApp;
import standin.StreamContentHandlerFactory;

/**
 * Runs the app as its host would: a fresh stand-in server answers for the app's servers, the
 * server-address settings point at it, and each activity the app starts is started in turn. The
 * app's static fields go back to their first values before each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Each recorded non-final static field with its first-read value; null until the first test
	 * runs, then kept for the whole JVM.
	 */
	private static Map<Field, Object> firstValues;
	protected StandInServer server;
	protected Application app;

	@Before
	public void newProcessAndServer() throws Exception {
		// Statics go back first, so no app state from an earlier test reaches this test's setup.
		resetStatics();
		server = new StandInServer(0);
		server.start();
		app = RuntimeEnvironment.getApplication();
		StartApp.pointApp(app, server.port());
		StreamContentHandlerFactory.install();
	}

	/** Stops the stand-in, then lets the app's queued background tasks finish, so none runs into the next test. */
	@After
	public void stopServer() throws InterruptedException {
		server.stop();
		CountDownLatch drained = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in queue order, so this countDown runs only
		// after every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		// Idling the main looper meanwhile lets results those tasks post to it be delivered as
		// well.
		idleUntil(() -> drained.getCount() == 0);
	}

	/** Lets the main looper and the app's background work run until done holds. */
	protected void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up after 40 seconds; the condition is checked after each idle pass, and the 10 ms
		// sleep gives background threads time to progress. A condition that is already true still
		// gets one idle pass.
		long end = System.currentTimeMillis() + 40000;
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
		// One-slot array since the lambda cannot assign a local; getNextStartedActivity removes
		// the intent it returns, so each started activity is taken once.
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return start(expected, next[0]);
	}

	/** Waits for a shown dialog whose message holds text. */
	protected AlertDialog dialogSaying(String text) throws InterruptedException {
		final AlertDialog[] found = new AlertDialog[1];
		idleUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing()
						&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
					found[0] = (AlertDialog) d;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** From the start to the login screen, with the given account, mobile and password typed in. */
	protected LoginActivity loginScreen(String account, String mobile, String password) throws InterruptedException {
		LoginActivity login = follow(start(SplashActivity.class, null), LoginActivity.class);
		type(login, R.id.etUserId, account);
		type(login, R.id.etMobile, mobile);
		type(login, R.id.etUserPwd, password);
		return login;
	}

	/** Logs in with the first seed account and returns the landing screen. */
	protected CigarettePayActivity login() throws InterruptedException {
		LoginActivity login = loginScreen("3101000001", "13800000001", "123456");
		login.findViewById(R.id.btnLogin).performClick();
		return follow(login, CigarettePayActivity.class);
	}

	private static void resetStatics() throws Exception {
		// The first call only records values; every later call writes copies of them back.
		if (firstValues == null) {
			firstValues = new HashMap<Field, Object>();
			// A relative path, so tests must run with the module directory as working directory.
			File classes = new File("target/classes");
			for (String name : classNames(classes, "")) {
				// With initialize false, forName runs no static initializers, though reading a
				// static field below initializes its class.
				Class<?> c = Class.forName(name, false, AppTest.class.getClassLoader());
				List<Field> fields = new ArrayList<Field>();
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						fields.add(f);
					}
				}
				for (Field f : fields) {
					// A copy is recorded so later changes to the live collection cannot alter it.
					firstValues.put(f, copy(f.get(null)));
				}
			}
			return;
		}
		for (Map.Entry<Field, Object> e : firstValues.entrySet()) {
			// Copied again on each restore, so a test that mutates a restored list or map leaves
			// the recorded one intact.
			e.getKey().set(null, copy(e.getValue()));
		}
	}

	private static List<String> classNames(File dir, String pkg) {
		List<String> names = new ArrayList<String>();
		for (File f : dir.listFiles()) {
			String name = f.getName();
			if (f.isDirectory()) {
				names.addAll(classNames(f, pkg + name + "."));
			} else if (name.endsWith(".class") && !name.equals("R.class") && !name.startsWith("R$")) {
				// Strips the 6-character .class suffix: Foo.class in directory com/x gives
				// com.x.Foo, and nested classes keep their $ names.
				names.add(pkg + name.substring(0, name.length() - 6));
			}
		}
		return names;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copy(Object value) throws Exception {
		// Collections and maps become new instances of the same class, via its no-argument
		// constructor, refilled with the same elements; other values, arrays included, are shared.
		if (value instanceof Collection) {
			Collection c = (Collection) value.getClass().getDeclaredConstructor().newInstance();
			c.addAll((Collection) value);
			return c;
		}
		if (value instanceof Map) {
			Map m = (Map) value.getClass().getDeclaredConstructor().newInstance();
			m.putAll((Map) value);
			return m;
		}
		return value;
	}

	/** Opens the catalogue from the landing screen, with its list loaded. */
	protected CigaretteListActivity catalogue(CigarettePayActivity pay) throws InterruptedException {
		pay.findViewById(R.id.orderbt).performClick();
		CigaretteListActivity list = follow(pay, CigaretteListActivity.class);
		idleUntil(() -> list.getListView().getCount() > 0);
		return list;
	}

	/** Waits for a shown dialog whose message holds message and presses its button. */
	protected void press(String message, int button) throws InterruptedException {
		dialogSaying(message).getButton(button).performClick();
	}

	/**
	 * Presses a screen's navigation button twice while its save gets no answer: the second press
	 * starts a new save, and then Back closes the screen.
	 */
	protected void saveGetsNoAnswer(Activity screen, int button) throws InterruptedException {
		screen.findViewById(button).performClick();
		Dialog saving = ShadowDialog.getLatestDialog();
		idleUntil(() -> !saving.isShowing());
		screen.findViewById(button).performClick();
		// A new dialog shows the second press started another save rather than being ignored.
		org.junit.Assert.assertNotSame(saving, ShadowDialog.getLatestDialog());
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		org.junit.Assert.assertTrue(screen.isFinishing());
	}

	/** A new stand-in on the same port: it knows no session, as when the app's session expires. */
	protected void expireSession() throws IOException {
		// The port is kept so the address the app already holds reaches the new server, which
		// knows no session.
		int port = server.port();
		server.stop();
		server = new StandInServer(port);
		server.start();
	}
}
