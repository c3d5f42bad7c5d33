/*
 * Draws a gray mask over a 5-by-6 grid, leaving only the central window clear, and a horizontal
 * scan line across that window whose alpha cycles through eight steps. Each draw advances the
 * alpha step and schedules a redraw of the middle region after 100 ms, so the animation keeps
 * running for as long as the view is drawn.
 */
package com.seltanix.zx;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.priravio.cigarette.R;

/**
 * 
 * 自定义的识别扫码界面，主要画出背景以及scanner
 * 
 */
public class CustomView extends View {

	// 用于画笔
	private final Paint mPaint;

	// 透明颜色
	private final int transColor;
	// 背景色
	private final int maskColor;
	// 扫描线颜色
	private final int laserColor;

	// 用于显示扫描线中变化的透明度的数组
	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192,
			128, 64 };
	/**
	 * Index into SCANNER_ALPHA, always within 0 to 7.
	 */
	private int scannerAlpha;
	// 扫描线更新时间间距
	private static final long ANIMATION_DELAY = 100L;

	// 构造函数
	public CustomView(Context context, AttributeSet attrs) {

		super(context, attrs);

		mPaint = new Paint();

		Resources resources = getResources();

		transColor = resources.getColor(R.color.none);
		maskColor = resources.getColor(R.color.transgray);
		laserColor = resources.getColor(R.color.viewfinder_laser);

		scannerAlpha = 0;

	}

	// 手动绘制
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 获取screen宽度
		int screenW = canvas.getWidth();
		int screenH = canvas.getHeight();

		// 绘制windows九宫格的颜色
		// windows座标均从左上角开始
		// 9
		mPaint.setColor(maskColor);
		// Columns split at W/5 and 4W/5 and rows at H/6 and 5H/6; the eight outer cells are
		// masked. On a 1080x1920 canvas, the clear window is x 216 to 864 and y 320 to 1600.
		canvas.drawRect(new RectF(0, 0, (screenW / 5), (screenH / 6)), mPaint);
		// 8
		mPaint.setColor(maskColor);
		canvas.drawRect(new RectF(0, (screenH / 6), (screenW / 5),
				(screenH / 6) * 5), mPaint);
		// 7
		mPaint.setColor(maskColor);
		canvas.drawRect(new RectF(0, (screenH / 6) * 5, (screenW / 5),
				(screenH)), mPaint);
		// 6
		mPaint.setColor(maskColor);
		canvas.drawRect(new RectF((screenW / 5) * 4, 0, screenW,
				(screenH / 6)), mPaint);
		// 5
		mPaint.setColor(maskColor);
		canvas.drawRect(new RectF((screenW / 5) * 4, (screenH / 6), screenW,
				(screenH / 6) * 5), mPaint);
		// 4
		mPaint.setColor(maskColor);
		canvas.drawRect(new RectF((screenW / 5) * 4, (screenH / 6) * 5,
				screenW, screenH), mPaint);
		// 3
		mPaint.setColor(maskColor);
		canvas.drawRect(new RectF(screenW / 5, 0, (screenW / 5) * 4,
				screenH / 6), mPaint);
		// 1
		mPaint.setColor(maskColor);
		canvas.drawRect(new RectF(screenW / 5, (screenH / 6) * 5,
				(screenW / 5) * 4, screenH), mPaint);

		// 画扫描线(Animation)
		mPaint.setColor(laserColor);
		mPaint.setAlpha(SCANNER_ALPHA[scannerAlpha]);

		// Wraps from 7 back to 0, so the line fades in and out over 800 ms.
		scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;

		// 中间那条线
		int middle = screenH / 2;
		// The bar is 4 pixels tall. The delayed redraw that follows covers the center rows up to a
		// right edge of (W/5)*5, which equals W only when W divides by 5.
		canvas.drawRect(new RectF(screenW / 5, middle - 2, (screenW / 5) * 4,
				middle + 2), mPaint);

		// 延时重绘扫描线所在的区域
		postInvalidateDelayed(ANIMATION_DELAY, screenW / 5, (screenH / 6),
				(screenW / 5) * 5, (screenH / 6) * 5);

	}

}
