/*
 * Wraps file work on external storage. The constructor fixes SDPATH to the storage root plus a
 * slash, and every instance method resolves its names relative to it. The static helpers take full
 * paths instead. write2SDFromInput combines creatSDDir and creatSDFile to copy a stream into a new
 * file.
 */
package com.priravio.cigarette.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String SDPATH;

	public String getSDPATH() {
		return SDPATH;
	}

	/**
	 * 判断sd是否存在
	 * 
	 * @return
	 */
	public static boolean isExistsSDCard() {
		String sdStatus = Environment.getExternalStorageState();
		return sdStatus.equals(Environment.MEDIA_MOUNTED);
	}

	public FileUtils(Context context) {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
		System.out.println("缓存文件路径--------->" + SDPATH);
	}

	/**
	 * 指定路径删除
	 * 
	 */
	public static boolean delByPath(String pPath, String pDestName) {
		// Path and name are joined with no separator, so pPath must end with one. The method
		// returns false when nothing was deleted.
		File file = new File(pPath + pDestName);
		return file.delete();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			// path must end with a separator because fileName is appended directly.
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			// Copies in 4 KiB chunks until read reports -1 at end of stream.
			byte buffer[] = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A copy cut short is no file: the partial one goes, and null tells the caller.
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	// 写一个字符串到文件中
	public static void writeStringToFile(String fileName, String path) {
		try {
			File d = new File(path);

			boolean bo = d.exists();
			if (bo) {
				d.delete();
			}
			FileWriter fw = new FileWriter(path, true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(fileName);
			bw.newLine();
			bw.flush();
			fw.close();

		} catch (IOException e) {
		}
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// createNewFile does nothing when the file already exists, and that file is returned
		// unchanged.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File creatSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断SD卡上的文件夹是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 删除
	 * 
	 * @param fileName
	 */
	public void del(String fileName) {
		File file = new File(SDPATH + fileName);
		file.delete();
	}
}
