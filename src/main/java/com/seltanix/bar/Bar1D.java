/*
 * Converts an Android Bitmap into a byte array sized like a YUV 4:2:0 frame, where only the three
 * middle rows hold real luma, and declares native methods backed by a library loaded when the
 * class initialises.
 */
package com.seltanix.bar;

import android.graphics.Bitmap;

import java.util.Arrays;

public class Bar1D {
	static {
		// Runs once on first use of the class; it throws UnsatisfiedLinkError if the library is
		// missing.
		System.loadLibrary("SeltaNixBar");
	}

	String[] txtlib = { "901028047951", "901028030205", "901028316989",
			"901028099776", "901028024303", "901028022958", "901028316354",
			"901028180573", "901028024143", "901028142120", "931640500084",
			"949193288786", "901028180559", "901028316125", "901028315531",
			"901028314459", "901028315197", "901028317177", "901028316866",
			"901028315562", "901028316415", "901028315982", "901028315432",
			"901028316378", "901028315012", "901028314985", "901028315043",
			"901028314633", "901028316149", "901028047128", "901028315104",
			"901028314572", "901028314602", "901028316569", "901028316927",
			"901028316859", "901028316750", "901028316781", "901028317672",
			"901028316620", "901028047425", "901028310833", "901028310659",
			"901028310444", "901028310864", "901028045919", "901028310925",
			"901028046893", "901028337229", "901028310710", "901028055482",
			"901028055376", "901028055369", "901028055505", "901028055352",
			"901028055383", "901028055475", "901028055345", "901028310680",
			"901028055338", "901028310772", "901028051989", "901028036467" };

	public byte[] getImgYUV(Bitmap image) {

		int img_width = 0;
		int img_height = 0;
		byte[] yuv = null;
		try {
			img_width = image.getWidth();
			img_height = image.getHeight();
			if (img_width > 0 && img_height > 0) {

				// Width*height luma bytes followed by half as many chroma bytes; 320x240 gives
				// 76800 + 38400 = 115200.
				yuv = new byte[img_width * img_height * 3 / 2];
				// -128 is 0x80, 128 unsigned, so chroma is neutral and every luma row left
				// unconverted reads as mid-gray.
				Arrays.fill(yuv, (byte) (-128));
				// 只转换图像中间的三行为灰度值
				for (int y = img_height / 2 - 1; y < img_height / 2 + 2; y++) {
					// For height 240 the outer loop covers rows 119, 120 and 121.
					for (int x = 0; x < img_width; x++) {
						int color = image.getPixel(x, y);
						int b = color & 0xff;
						int g = (color >> 8) & 0xff;
						int r = (color >> 16) & 0xff;

						// Integer form of the 0.299/0.587/0.114 luma weights; white (255,255,255)
						// gives 255.
						int Y = (r * 299 + g * 587 + b * 114) / 1000;
						yuv[y * img_width + x] = (byte) (Y & 255);
					}
				}

				return yuv;
			} else {
				yuv = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return yuv;
	}

	public native boolean InitBuffer(int imgSize);

	public native boolean DestroyBuffer();

	public native boolean InitLib(String[] pLib, int iSize);

	public native boolean DoMatch(byte[] pImg, int iWidth, int iHeight,
			String[] asRlt, double[] aiPro);

}
