/*
 * Finds barcodes by taking frames from the camera preview and matching them against templates
 * loaded from a text asset, then returns the match list to the calling activity. Two timers, each
 * firing every 500 ms, drive the three-state flag. The capture task moves it from idle to capture
 * and asks for one preview frame. The preview callback stores that frame and marks it ready. The
 * decode task matches a ready frame under a lock on bar1D, sets the flag back to idle and posts
 * message 1 to the handler, which either finishes or lets the next cycle capture again. The
 * surface callbacks open, configure and release the camera, stop the timers, and restart them when
 * a new surface appears.
 */
package com.seltanix.zx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.seltanix.bar.Bar1D;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class CameraObscureActivity extends Activity implements
		SurfaceHolder.Callback {

	SurfaceHolder surfaceHolder;

	private SurfaceView sfvCamera;
	private TextView centerView;
	private static final String LOG_TAG = CameraObscureActivity.class
			.getSimpleName();

	/**
	 * Frame size used both for setPreviewSize in initCamera and for DoMatch, so the bytes in
	 * yuvData are read with these dimensions.
	 */
	static int width = 320, height = 240;

	private static final Pattern COMMA_PATTERN = Pattern.compile(",");
	Camera mCamera;
	private Activity activity;
	Bar1D bar1D;
	@SuppressWarnings("unused")
	private Timer mTimer, dTimer;
	private YuvTimerTask yuvTimerTask;
	private DecodeTimerTask decodeTimerTask;
	double dist = 0;
	/**
	 * Holds FLAG_DATA_NULL when idle, FLAG_DATA_CAPTURE while a frame has been requested, and
	 * FLAG_DATA_READY while a frame waits for decoding; the three threads involved pass control
	 * through this value.
	 */
	int flag = 1;// 判断是否在解析过程中废弃多余帧
	private static final int FLAG_DATA_NULL = 1, FLAG_DATA_CAPTURE = 2,
			FLAG_DATA_READY = 3;
	// 间隔时间
	private static final int TIMEER_DURATION = 500;
	StringBuffer sb;

	byte[] yuvData;

	public static final int RESPOND_CODE = 102;

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may call finish. A
	 * dist of 850 ends the scan; a dist of 0 or 1500 leaves the flag idle so that another frame is
	 * captured.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				if (dist > 0 && dist < 1200) {
					backToMainActivity();
				} else {
					flag = FLAG_DATA_NULL;
				}
			}
		}
	};

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

			// Only a requested frame is kept, and the callback is one-shot, so each request stores
			// at most one frame.
			if (flag == FLAG_DATA_CAPTURE) {
				yuvData = data;
				System.out.println("yuv数组长度--->" + yuvData.length);
				flag = FLAG_DATA_READY;
			}

		}
	};

	private void getParameters() {
		Camera.Parameters parameters = mCamera.getParameters();
		List<Camera.Size> sizelist = parameters.getSupportedPreviewSizes();
		int len = sizelist.size();
		for (int i = 0; i < len - 1; i++) {
			if (sizelist.get(i).width > sizelist.get(i + 1).width) {
				int tempwith = sizelist.get(i).width;
				int tempheight = sizelist.get(i).height;
				sizelist.get(i).width = sizelist.get(i + 1).width;
				sizelist.get(i).height = sizelist.get(i + 1).height;
				sizelist.get(i + 1).width = tempwith;
				sizelist.get(i + 1).height = tempheight;
			}
		}
		width = sizelist.get(1).width;
		height = sizelist.get(1).height;
		System.out.println("最后得到的分辨率---->" + width + "," + height);
	}

	// 此方法是程序入口
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_layout);

		activity = CameraObscureActivity.this;

		centerView = (TextView) findViewById(R.id.txtScanResult);
		sfvCamera = (SurfaceView) findViewById(R.id.sfvCamera);
		surfaceHolder = sfvCamera.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 获取传递过来的条形码types
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		@SuppressWarnings("unused")
		String[] barcodeTypes = mBundle.getStringArray("barCodeModel");
		bar1D = new Bar1D();
		// Runs before any surface exists; the capture task waits until mCamera is set, so early
		// ticks request nothing.
		startDecoding();

	}

	/**
	 * Loads the templates and starts the frame and decode timers: on create, and on a new surface
	 * after one was destroyed.
	 */
	private void startDecoding() {
		// 获取库中模板

		String[] barlibstr = getAssetsTxtStrings("barlib2.txt");
		System.out.println("模板数--->" + barlibstr.length);

		// 1200 is the same bound the handler uses to accept a result's distance.
		bar1D.InitLib(barlibstr, 1200);

		mTimer = new Timer();
		dTimer = new Timer();
		yuvTimerTask = new YuvTimerTask();
		decodeTimerTask = new DecodeTimerTask();

		// Each Timer runs its own thread, so capture and decode poll independently; a frame stored
		// between ticks is decoded on the next decode tick.
		mTimer.schedule(yuvTimerTask, 0, TIMEER_DURATION);
		dTimer.schedule(decodeTimerTask, 0, TIMEER_DURATION);
	}

	// 创建surfaceView时执行此方法
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		System.out.println("surfaceView创建调用");
		// Back on a surface after one was destroyed: the templates and the timers it stopped
		// start again.
		if (decodeTimerTask == null)
			startDecoding();
		try {
			// If opening or attaching fails, the camera is released and left null, so initCamera
			// does nothing and the capture task never requests frames.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception ex) {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}

	}

	// surfaceView改变时执行此方法
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w,
			int h) {
		System.out.println("surfaceView改变调用");
		// Uses the static width and height, not the surface size w and h.
		initCamera(width, height);
	}

	// 摧毁surfaceview时执行该方法
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceView摧毁调用");
		// Timers stop first so that no new one-shot request reaches a camera that is being
		// released; the tasks are nulled so that surfaceCreated restarts them.
		stopTask();
		stopCamera();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		if (bar1D != null) {
			// A decode under way ends first; a frame left waiting is dropped.
			synchronized (bar1D) {
				flag = FLAG_DATA_NULL;
				bar1D.DestroyBuffer();
			}
			System.out.println("清理内存");
		}
	}

	/**
	 * Picks the listed size closest to the screen by summed width and height difference; malformed
	 * entries are skipped and an exact match stops the search. Example: with "640x480,1280x720"
	 * and a 1280x800 screen, the differences are 960 and 80, so 1280x720 is chosen. Returns null
	 * when no entry parses.
	 */
	private static Point findBestPreviewSizeValue(
			CharSequence previewSizeValueString, Point screenResolution) {
		int bestX = 0;
		int bestY = 0;
		int diff = Integer.MAX_VALUE;
		for (String previewSize : COMMA_PATTERN.split(previewSizeValueString)) {
			previewSize = previewSize.trim();
			int dimPosition = previewSize.indexOf('x');
			if (dimPosition < 0) {
				System.out.println("Bad preview-size: " + previewSize);
				continue;
			}
			int newX;
			int newY;
			try {
				newX = Integer.parseInt(previewSize.substring(0, dimPosition));
				newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
			} catch (NumberFormatException nfe) {
				System.out.println("Bad preview-size: " + previewSize);
				continue;
			}
			int newDiff = Math.abs(newX - screenResolution.x)
					+ Math.abs(newY - screenResolution.y);
			if (newDiff == 0) {
				bestX = newX;
				bestY = newY;
				break;
			} else if (newDiff < diff) {
				bestX = newX;
				bestY = newY;
				diff = newDiff;
			}
		}
		if (bestX > 0 && bestY > 0) {
			return new Point(bestX, bestY);
		}
		return null;

	}

	private static Point getCameraResolution(Camera.Parameters parameters,
			Point screenResolution) {
		// The supported list is preferred; the single current value is the fallback.
		String previewSizeValueString = parameters.get("preview-size-values");

		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get("preview-size-value");
		}

		Point cameraResolution = null;

		if (previewSizeValueString != null) {
			System.out.println("相机预览分辨率--->" + previewSizeValueString);
			cameraResolution = findBestPreviewSizeValue(previewSizeValueString,
					screenResolution);
		}

		if (cameraResolution == null) {
			// Rounds each screen dimension down to a multiple of 8; for example, 722x1278 becomes
			// 720x1272.
			cameraResolution = new Point((screenResolution.x >> 3) << 3,
					(screenResolution.y >> 3) << 3);
		}

		return cameraResolution;
	}

	// 开启相机设置参数
	@SuppressWarnings("deprecation")
	private void initCamera(int width, int height) {
		if (mCamera != null) {

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();

			Point screenResolution = new Point(screenWidth, screenHeight);

			try {

				Camera.Parameters parameters = mCamera.getParameters();

				// The computed size is only logged; the preview size actually set comes from the
				// width and height parameters.
				Point cameraResolution = getCameraResolution(parameters,
						screenResolution);

				System.out.println("todo:相机分辨率设置为-->" + cameraResolution.x + ","
						+ cameraResolution.y);

				parameters.setPreviewSize(width, height);

				mCamera.setParameters(parameters);
				mCamera.startPreview();

			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception", e);
			}

			// Read back after the try block, so the log shows what the camera reports even when
			// setParameters threw; height is printed before width.
			Camera.Parameters parameters = mCamera.getParameters();
			Camera.Size prevSize = parameters.getPreviewSize();

			System.out
					.println("最终:相机分辨率设置为-->" + prevSize.height + ","
							+ prevSize.width);

			System.out.println("");
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception", e);
			}
		}
	}

	private void stopTask() {

		// A cancelled Timer cannot schedule again, which is why startDecoding builds new timers
		// each time.
		if (null != mTimer && null != yuvTimerTask) {
			yuvTimerTask.cancel();
			mTimer.cancel();
		}
		if (dTimer != null && decodeTimerTask != null) {
			decodeTimerTask.cancel();
			dTimer.cancel();
		}
		yuvTimerTask = null;
		decodeTimerTask = null;

		System.out.println("停止识别-----");
	}

	private void backToMainActivity() {

		Intent intent = this.getIntent();
		Bundle bundle = new Bundle();
		// sb holds the last getBarcode output: every one of the ten slots is followed by a comma,
		// and an empty slot appears as "null".
		bundle.putString("Result", sb.toString());
		intent.putExtras(bundle);
		// The intent comes from getIntent, so the extras it was started with are returned along
		// with Result.
		CameraObscureActivity.this.setResult(RESPOND_CODE, intent);
		CameraObscureActivity.this.finish();
	}

	private void getBarcode() {

		System.out.println("开始识别");

		sb = new StringBuffer();

		// DoMatch fills these ten slots; dist takes slot 0, so the handler decides on the first
		// entry alone.
		String[] barMatchedStr = new String[10];
		double[] barMatchedDist = new double[10];

		long time1 = System.currentTimeMillis();
		System.out.println("width-->" + width);
		System.out.println("height-->" + height);
		System.out.println("yuv-size-->" + yuvData.length);

		bar1D.DoMatch(yuvData, width, height, barMatchedStr, barMatchedDist);

		long time2 = System.currentTimeMillis();

		System.out.println("识别耗时--->" + (time2 - time1));

		for (int k = 0; k < barMatchedStr.length; k++)
			System.out.println(" bar=" + barMatchedStr[k] + ". dist="
					+ barMatchedDist[k]);

		// 将结果集放入sb中去
		for (int i = 0; i < barMatchedStr.length; i++) {
			sb.append(barMatchedStr[i]).append(",");
		}
		// 条形码的唯一strID,和距离dist;
		dist = barMatchedDist[0];

	}

	private void saveIntArr(byte[] yuvDataInt) {

		String SDPATH = Environment.getExternalStorageDirectory() + "/";
		System.out.println("SDPATH-->" + SDPATH);
		// 数组大小
		int size = yuvDataInt.length;
		// 将当前的简化yuv数组保存到本地
		File file = new File(SDPATH, System.currentTimeMillis() + "intArr");
		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			// 将yuv数据保存到本地
			for (int i = 0; i < size; i++) {
				bw.write(yuvDataInt[i] + ",");
			}
			bw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Bitmap getAssetsBitmap(String fn) {

		Bitmap mBitmap = null;
		AssetManager mAssetManager = getAssets();
		try {
			InputStream mInputStream = mAssetManager.open(fn);
			mBitmap = BitmapFactory.decodeStream(mInputStream);
			return mBitmap;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return mBitmap;
	}

	public String[] getAssetsTxtStrings(String fn) {

		// Lines are buffered up to 10000. A longer file makes the inner catch return null, and a
		// failed open returns this all-null buffer.
		String[] ret = new String[10000];
		AssetManager mAssetManager = getAssets();
		try {
			InputStream mInputStream = mAssetManager.open(fn);
			System.gc();
			try {
				InputStreamReader inputStreamReader = null;

				inputStreamReader = new InputStreamReader(mInputStream);
				BufferedReader bufRead = new BufferedReader(inputStreamReader);

				String str = "";
				int cnt = 0;
				while ((str = bufRead.readLine()) != null) {
					ret[cnt] = str;
					cnt++;
				}

				// Trims the buffer to the cnt lines actually read.
				String[] ss = new String[cnt];
				System.arraycopy(ret, 0, ss, 0, cnt);

				return ss;
			} catch (Exception ex) {
				return null;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	class DecodeTimerTask extends TimerTask {

		@Override
		public void run() {
			System.out.println("解码线程运行---->flag-->" + flag);
			// The lock is held for the whole decode, so DestroyBuffer in surfaceDestroyed waits
			// until the match ends.
			synchronized (bar1D) { // surfaceDestroyed frees the buffers only between decodes
				if (flag == FLAG_DATA_READY) {
					getBarcode();
					flag = FLAG_DATA_NULL;
					myHandler.sendEmptyMessage(1);
				}
			}
		}
	}

	class YuvTimerTask extends TimerTask {

		@Override
		public void run() {
			System.out.println("获取yuv数据线程运行---->flag-->" + flag);
			// 空闲且相机可用时请求一帧预览数据
			if (flag == FLAG_DATA_NULL && mCamera != null) {
				// The flag is set before the callback is registered, so a frame that arrives at
				// once is still accepted.
				flag = FLAG_DATA_CAPTURE;
				mCamera.setOneShotPreviewCallback(previewCallback);
			}
		}
	}

}
