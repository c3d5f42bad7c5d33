/*
 * Fetches content over HTTP in three ways: as one joined text string, into a file written through
 * FileUtils, or into a freshly recreated file that is then chmodded to 644. Every method opens its
 * own HttpURLConnection and stores the parsed URL in the shared url field, so the field only holds
 * the last URL used. Failures are printed and turned into return codes rather than thrown, except
 * in getInputStreamFromUrl, which passes exceptions and the open stream to its caller.
 */
package com.priravio.cigarette.net;

import android.content.Context;

import com.priravio.cigarette.util.CommonUtils;
import com.priravio.cigarette.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	
	private URL url = null;
	
	/**
	 * Reads the body line by line and appends lines with no separator, so "a\nb" comes back as
	 * "ab". On any failure it returns whatever was read so far, which may be the empty string.
	 */
	public String download(String urlStr){
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {					
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String line = null;
			while ((line = buffer.readLine())!=null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				buffer.close();				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns 1 when path+fileName already exists and skips the download, 0 after FileUtils writes
	 * the stream, and -1 when the write yields null or anything throws. The existence check joins
	 * path and fileName directly, so "dir/" plus "a.apk" checks "dir/a.apk".
	 */
	public int downFile(Context service,String urlStr,String path,String fileName){	
		int result = -1;
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils(service);
			if (fileUtils.isFileExist(path+fileName)) {
				return 1;
			}else {				
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path, fileName, inputStream);
				if (resultFile == null) {
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Deletes any existing fileName first so the copy always starts from an empty file, then
	 * copies the body in 1024-byte chunks. Returns 1 on success and 0 on any exception.
	 */
	public int downAllFile(Context service,String urlStr,String fileName){
		InputStream inputStream = null;
		OutputStream output = null;
		try {	
			FileUtils fileUtils = new FileUtils(service);
			if (fileUtils.isFileExist(fileName)) {
				fileUtils.del(fileName);
			}	
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();			
			inputStream = urlConn.getInputStream();		
		    File resultFile = fileUtils.creatSDFile(fileName);
		    output = new FileOutputStream(resultFile);
		    byte buffer [] = new byte[1024];
			int num = 0;
			while ((num = inputStream.read(buffer))!=-1) {			
				output.write(buffer, 0, num);
			}
			// Closing before chmod flushes every byte first; the finally block closes it a second
			// time, which FileOutputStream tolerates.
			output.close();
			// Mode 644 gives the owner read and write access and everyone else read access to
			// service.getCacheDir()/fileName.
			CommonUtils.chmod("644", service.getCacheDir()+"/"+fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		return 1;
	}
	
	/**
	 * The caller owns the returned stream and must close it, as downFile does in its finally
	 * block.
	 */
	public InputStream getInputStreamFromUrl(String urlStr) throws IOException,MalformedURLException{
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		return urlConn.getInputStream();
	}
}
