package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

	@Test
	public void splashLeadsToLoginWithItsFields() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		LoginActivity login = follow(splash, LoginActivity.class);
		for (int id : new int[] { R.id.etUserId, R.id.etMobile, R.id.etUserPwd, R.id.btnLogin, R.id.btnCancel }) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
	}
}
