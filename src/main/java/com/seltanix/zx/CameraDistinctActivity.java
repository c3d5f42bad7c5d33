/*
 * Shows a camera preview and asks the camera to autofocus every 4 seconds; each successful focus
 * captures one preview frame, which ZXing decodes within a rectangle over the middle of the frame.
 * Once a decode succeeds, its text goes back to the calling activity and this one finishes.
 * Surface callbacks drive the camera: surfaceCreated opens it and stores a preview size in the
 * static width and height, surfaceChanged applies that size and starts preview, and
 * surfaceDestroyed cancels the timer task and releases the camera.
 */
package com.seltanix.zx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraDistinctActivity extends Activity implements SurfaceHolder.Callback{
	public static final int RESPOND_CODE = 110;
	private static final String LOG_TAG = CameraDistinctActivity.class.getSimpleName();
	SurfaceHolder surfaceHolder;
	private SurfaceView sfvCamera;
	private View centerView;
	private Timer mTimer;       
	private MyTimerTask mTimerTask; 
	private TextView txtScanResult;
	int screenWidth;
	int screenHeight;
	int dstLeft;
	int dstTop;
	int dstWidth;
	int dstHeight;
	Camera mCamera;
	/**
	 * Starts at 320x240 and is overwritten by getParameters; initCamera applies it and every frame
	 * is read with it, so a failed selection leaves these defaults.
	 */
	static int width = 320;
	static int height = 240;
	
	String resultStr = "";
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int sizeWidth,
			int sizeHeight) {
		System.out.println("surfaceView改变调用");
		initCamera(width,height);
	}
	
	/**
	 * One bubble pass moves only the widest size to the end, so index 1 is not always the second
	 * smallest: widths 640, 320, 1280, 176 become 320, 640, 176, 1280 and 640 is chosen. With
	 * fewer than two sizes get(1) throws, which surfaceCreated catches by releasing the camera.
	 */
	private void getParameters(){
		Camera.Parameters para = mCamera.getParameters();
		List<Camera.Size> size = para.getSupportedPreviewSizes();
		int ssize = size.size();	
		//单趟冒泡，把宽度最大的分辨率移到末尾
		for (int i = 0; i < ssize-1; i++) {
			if(size.get(i).width>size.get(i+1).width){
				int tempWith = size.get(i).width;
				int tempHeight = size.get(i).height;
				size.get(i).width = size.get(i+1).width;
				size.get(i).height = size.get(i+1).height;
				size.get(i+1).width = tempWith;
				size.get(i+1).height = tempHeight;
			}
		}
		//选用列表中的第二个分辨率
		width = size.get(1).width;
		height= size.get(1).height;
		
		System.out.println("最后得到的分辨率---->"+width+","+height);
	}
	private void initialParams(){
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);  
		@SuppressWarnings("deprecation")
		Display d = wm.getDefaultDisplay();  
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
		System.out.println("centerViewLeft--->"+centerView.getLeft());
		System.out.println("centerViewRight--->"+centerView.getRight());
		System.out.println("centerViewTop--->"+centerView.getTop());
		System.out.println("centerViewBottom--->"+centerView.getBottom());
		//把屏幕中间的扫描区域换算到预览图像的坐标

		dstLeft = ((screenWidth/5))*width/screenWidth;
		// Takes the screen's middle three fifths across and four sixths down, scaled to preview
		// pixels. A 1080x1920 screen with a 640x480 preview gives left 128, top 80, width 384 and
		// height 320, ending at 512 and 400, inside the frame as PlanarYUVLuminanceSource
		// requires. centerView's bounds are only printed.
		dstTop = (screenHeight/6)*height/screenHeight;
		dstWidth = (screenWidth/5*4-(screenWidth/5))*width/screenWidth;
		dstHeight = ((screenHeight/6*5)-(screenHeight/6))*height/screenHeight;

	}
	
	private Camera.AutoFocusCallback mAutoFocusCallBack	= new Camera.AutoFocusCallback() {
			// 聚焦成功后取一帧预览数据
			public void onAutoFocus(boolean success, Camera camera) {
				// A failed focus requests nothing and the next timer tick retries; the one-shot
				// callback delivers one frame per success.
				if (success) {
					mCamera.setOneShotPreviewCallback(previewCallback);
				} 
			}
		};
		
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
			public void onPreviewFrame(byte[] data, Camera camera){
					initialParams();
					System.out.println("dstLeft--->"+dstLeft);
					System.out.println("dstTop-->"+dstTop);
					System.out.println("dstWidth-->"+dstWidth);
					System.out.println("dstHeight-->"+dstHeight);
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
							data, width, height, dstLeft, dstTop, dstWidth,
							dstHeight, false);
					BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
					MultiFormatReader reader1 = new MultiFormatReader();
					try {
						Result result;
						// decode throws when no code is found, which leaves resultStr empty and
						// keeps the activity scanning.
						result = reader1.decode(bitmap1);
						String strResult = "BarcodeFormat:" + result.getBarcodeFormat().toString()+"  text:"
								+ result.getText();
						System.out.println("strResult--->"+strResult);
						resultStr += result.getText();
					} catch (Exception e) {
						txtScanResult.setText("Scanning");
					}
					
					if(resultStr!=null && !resultStr.equals("")){
						backToMainActivity();
					}
					
				}
			};
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_layout);
		centerView = this.findViewById(R.id.centerView);
		sfvCamera =  (SurfaceView)findViewById(R.id.sfvCamera);
		txtScanResult = (TextView)findViewById(R.id.txtScanResult);
		txtScanResult.setText("清晰扫描...");
		surfaceHolder = sfvCamera.getHolder();
		surfaceHolder.addCallback(this);//注册surface回调
		// Older Android versions need this surface type before the camera can draw its preview
		// into the holder.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Daemon timer that fires at once and then every 4000 ms; ticks before the camera opens
		// are skipped by the null check in MyTimerTask.
		mTimer = new Timer(true); 
		mTimerTask = new MyTimerTask(); 
		mTimer.schedule(mTimerTask, 0, 4000);

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder h1) {
		System.out.println("surfaceView创建调用");
		// Back on a surface after one was destroyed: autofocus requests start again.
		if (mTimerTask == null) {
			// A cancelled TimerTask cannot be scheduled again, so a fresh one replaces it.
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, 0, 4000);
		}
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(surfaceHolder);
			getParameters();
		} catch (Exception ex) {
			// Open or size selection failed; with mCamera null, the timer task and initCamera do
			// nothing.
			if (null != mCamera) {
				mCamera.release();
				mCamera = null;
			}
		}	
	}
	
	// 停止和设置为空
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceView摧毁调用");
		if (mTimer != null && mTimerTask!=null) {
			mTimerTask.cancel(); 
			mTimerTask = null;
		}
		stopCamera();
		if (null != mCamera) {
			mCamera.release();
			mCamera = null;
		}
	}
	
	class MyTimerTask extends TimerTask{
		
		@Override
		public void run() {
			if (mCamera != null) {
				mCamera.autoFocus(mAutoFocusCallBack);
			}
		}
	}

	private void backToMainActivity(){ 
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("Result", resultStr);
		intent.putExtras(bundle);
		// The text is returned under the key Result with result code 110.
		setResult(RESPOND_CODE, intent);
		finish();
	}
	
	private void initCamera(int width,int height) {
		System.out.println("这里调用了初始化相机-->");
		if (mCamera != null) {
			try {
				// 得到camera的参数
				Camera.Parameters params = mCamera.getParameters();
				// 设置预览尺寸
				params.setPreviewSize(width,height);
				// 设置拍照格式
				params.setPictureFormat(ImageFormat.JPEG);
				// 设置参数
				mCamera.setParameters(params);
				// Runs only once surfaceCreated has opened the camera; an unsupported size makes
				// setParameters throw, so preview never starts and the exception is only logged.
				mCamera.startPreview();
				
			} catch (Exception ex) {
				System.out.println("相机参数设置异常了");
				Log.e(LOG_TAG, "Exception", ex);
			}
		}
	}
	 
	private void stopCamera() {
		if (null != mCamera) {
			try {
				mCamera.stopPreview();
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Exception", ex);
			}
		}
	}
}
