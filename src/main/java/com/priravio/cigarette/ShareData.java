/*
 * Persists a single integer under key "savemain" in the private preferences file "battery";
 * getMain returns -1 until saveMain has run.
 */
package com.priravio.cigarette;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareData {

	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Context context;
	public ShareData(Context context) {
		preferences=context.getSharedPreferences("battery", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	public void saveMain(int type){
		editor.putInt("savemain", type);
		editor.commit();
	}
	public int getMain(){
		return preferences.getInt("savemain",-1);
	}

}
