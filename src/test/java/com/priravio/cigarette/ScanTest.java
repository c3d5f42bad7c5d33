/*
 * Exercises the catalogue's voice and bar-code searches. Each test feeds a result into
 * CigaretteListActivity, searches from the candidate dialog or with the code directly, and checks
 * the codes listed through CatalogueTest.codes. The camera scanners are driven by replaying
 * SurfaceHolder callbacks in surface and by pushing synthetic NV21 frames built by frame with
 * ZXing's EAN13Writer. The AF preference in PreManager decides which scanner the search button
 * opens: CameraObscureActivity by default, or CameraDistinctActivity with AF on.
 */
package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.speech.RecognizerIntent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.priravio.cigarette.activity.CigaretteListActivity;
import com.priravio.cigarette.util.PreManager;
import com.seltanix.zx.CameraDistinctActivity;
import com.seltanix.zx.CameraObscureActivity;

public class ScanTest extends AppTest {

	@Test
	public void searchesByVoiceThroughTheCandidateDialog() throws Exception {
		CigaretteListActivity list = catalogue(login());
		list.findViewById(R.id.voiceSearch).performClick();
		Intent ask = shadowOf(list).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
		// The recogniser's duplicate "金牌" is listed once, followed by three "#"-numbered variants
		// of the top phrase, so 3 results become 5 candidates.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("金牌", "金牌", "银牌")));
		shadowOf(list).receiveResult(ask, Activity.RESULT_OK, heard);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("金牌", "银牌", "金牌# 0", "金牌# 1", "金牌# 2"), candidates(dialog));
		// Picking position 1 selects "银牌", and the search then yields two codes.
		shadowOf((ListView) dialog.findViewById(R.id.voice_search_listView)).performItemClick(1);
		search(dialog);
		assertEquals(Arrays.asList("6901028316354", "6901028180573"), CatalogueTest.codes(list));
	}

	@Test
	public void searchesByTheDefaultScannersCandidates() throws Exception {
		CigaretteListActivity list = catalogue(login());
		list.findViewById(R.id.erCodeSearch).performClick();
		CameraObscureActivity scanner = follow(list, CameraObscureActivity.class);
		assertNotNull(scanner.getIntent().getStringArrayExtra("barCodeModel"));
		surface(scanner, true);
		surface(scanner, false); // the user switches away and comes back
		// The camera is read again after the surface comes back, because surface returns whatever
		// mCamera holds after the callbacks.
		Camera camera = surface(scanner, true);
		// The frame is 320x240, the size this scanner is fed with.
		byte[] frame = frame("6901028024303", 320, 240);
		// The same frame is sent on every wait step until the scanner finishes, because one frame
		// need not be decoded at once.
		idleUntil(() -> {
			shadowOf(camera).invokePreviewCallback(frame);
			return scanner.isFinishing();
		});
		surface(scanner, false);
		shadowOf(list).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> candidates = candidates(dialog);
		// The default scanner returns candidates rather than the code. There are ten of them, and
		// the first drops the leading 6 of 6901028024303.
		assertEquals(10, candidates.size());
		assertEquals("901028024303", candidates.get(0));
		search(dialog);
		assertEquals(Arrays.asList("6901028024303"), CatalogueTest.codes(list));
	}

	@Test
	public void searchesByTheAutofocusScannersCode() throws Exception {
		CigaretteListActivity list = catalogue(login());
		PreManager.instance().setAF(list, true);
		list.findViewById(R.id.erCodeSearch).performClick();
		CameraDistinctActivity scanner = follow(list, CameraDistinctActivity.class);
		surface(scanner, true);
		surface(scanner, false); // the user switches away and comes back
		Camera camera = surface(scanner, true);
		// The frame goes in only after the focus request is answered. It is sized to the camera's
		// own preview so its byte length matches what the scanner expects.
		idleUntil(() -> shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame("6949193288786", size.width, size.height));
		surface(scanner, false);
		// This scanner returns the exact code in the "Result" extra with RESPOND_CODE, and the
		// list searches that code directly.
		assertEquals(CameraDistinctActivity.RESPOND_CODE, shadowOf(scanner).getResultCode());
		assertEquals("6949193288786", shadowOf(scanner).getResultIntent().getStringExtra("Result"));
		shadowOf(list).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals(Arrays.asList("6949193288786"), CatalogueTest.codes(list));
	}

	/** Creates (and changes) or destroys the scanner's preview surface, as the window system does, and returns its camera. */
	private static Camera surface(Activity scanner, boolean up) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.sfvCamera)).getFakeSurfaceHolder();
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		// The loop runs over a copy, so a callback that registers or unregisters itself cannot
		// break the iteration.
		for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
			if (up) {
				c.surfaceCreated(holder);
				// The 480x800 change follows creation as a laid-out window would send it, and
				// mCamera is read again because creating the surface is where the camera gets
				// opened.
				c.surfaceChanged(holder, android.graphics.ImageFormat.NV21, 480, 800);
				camera = ReflectionHelpers.getField(scanner, "mCamera");
			} else {
				c.surfaceDestroyed(holder);
			}
		}
		// On teardown, the camera read before the callbacks is returned.
		return camera;
	}

	/** An NV21 preview frame showing the EAN-13 bar code dark on light across its middle. */
	private static byte[] frame(String ean, int width, int height) throws Exception {
		// Bars are requested at three fifths of the width, for example 192 of 320 pixels, as a
		// single row that is repeated down the image.
		BitMatrix bars = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, width * 3 / 5, 1);
		// NV21 is a full luminance plane plus a half-size interleaved chroma plane, so 320x240
		// gives 76800 + 38400 = 115200 bytes. Filling with 128 leaves the chroma neutral.
		byte[] f = new byte[width * height * 3 / 2];
		Arrays.fill(f, (byte) 128);
		// Centres the code. For 320 wide with 192 of bars, left is (320 - 192) / 2 = 64.
		int left = (width - bars.getWidth()) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Bars are drawn only on rows strictly between a quarter and three quarters of the
				// height (61 to 179 for 240), dark 40 on light 210, in the luminance plane only.
				boolean bar = y > height / 4 && y < height * 3 / 4 && x >= left && x < left + bars.getWidth() && bars.get(x - left, 0);
				f[y * width + x] = (byte) (bar ? 40 : 210);
			}
		}
		return f;
	}

	/**
	 * Reads each row's "name" from the dialog's adapter maps, and also asserts that the edit box
	 * starts with the first candidate.
	 */
	private static List<String> candidates(AlertDialog dialog) {
		ListView lv = dialog.findViewById(R.id.voice_search_listView);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			l.add(((java.util.Map<?, ?>) lv.getItemAtPosition(i)).get("name").toString());
		}
		assertEquals(l.get(0), ((TextView) dialog.findViewById(R.id.voice_search_editText)).getText().toString());
		return l;
	}

	private void search(AlertDialog dialog) throws InterruptedException {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is always true, so idleUntil only gives the search started by the click
		// one pass to settle.
		idleUntil(() -> true);
	}
}
