// The start (not a test): runs the stand-in server, points the app at it, launches SplashActivity under Robolectric, lets the main looper run and writes a PNG of the screen reached to target/screen.png.
package standin;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.priravio.cigarette.SplashActivity;
import com.priravio.cigarette.util.PreManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** Points the app's server-address settings, and those of the addresses its code fixes, at the stand-in. */
	public static void pointApp(Context context, int port) {
		String here = "http://127.0.0.1:" + port;
		PreManager.instance().saveAllServerUrl(context, here + "/allbiz");
		PreManager.instance().saveRouteAllServerUrl(context, here + "/allbiz");
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
		settings.putString("http://router.example/service/service.aspx", here + "/service/service.aspx");
		for (String fixed : new String[] { "https://www.epay.example", "https://www.payment-query.example", "http://203.0.113.20",
				"http://203.0.113.10:1110/Tobacco_IServer4.2", "http://192.168.3.90:8080", "http://192.168.3.53/Tobacco_IServer4.2" }) {
			settings.putString(fixed, here);
		}
		settings.commit();
	}

	/** Lays out the activity's window at 480x800 and draws it into a Bitmap. */
	public static Bitmap draw(Activity top) {
		View root = top.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(Integer.getInteger("standin.port", 0));
		server.start();
		pointApp(RuntimeEnvironment.getApplication(), server.port());
		StreamContentHandlerFactory.install();
		Activity top = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null) {
				top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			Thread.sleep(50);
		}
		Bitmap bitmap = draw(top);
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen reached: " + top.getClass().getName() + ", stand-in server on port " + server.port() + ", picture in target/screen.png");
		server.stop();
	}
}
