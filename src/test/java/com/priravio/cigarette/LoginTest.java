package com.priravio.cigarette;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.util.PreManager;

public class LoginTest extends AppTest {

	@Test
	public void logsInSyncsTheCatalogueAndLandsOnTheOrderScreen() throws Exception {
		CigarettePayActivity pay = login();
		assertEquals(12, DBAdapter.getInstance(pay).getAllCgts().size());
		assertEquals("127.0.0.1:" + server.port(), PreManager.instance().getRusURL(pay));
		assertEquals("3101000001", PreManager.instance().getAccount(pay));
	}
}
