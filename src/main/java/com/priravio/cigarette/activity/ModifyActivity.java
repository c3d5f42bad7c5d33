/*
 * Lets the user change the password. onClick checks the three inputs and, only when they pass,
 * modifyPwdTask sends the new password in the background and reports the server reply. The
 * activity field holds this instance so the anonymous task and listener can use it as their
 * context. A reply whose message contains both the session and expiry strings opens the dialog
 * from CommonUtils instead of a toast. A null result, which the task returns after any caught
 * exception, shows the network error text.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.ResultMsg;
import com.priravio.cigarette.net.JsonHelper;
import com.priravio.cigarette.util.CommonUtils;
import com.google.gson.JsonParseException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 修改密码界面
 *
 */
public class ModifyActivity extends Activity implements View.OnClickListener {
	private static final String LOG_TAG = ModifyActivity.class.getSimpleName();
	private Activity activity;
	private EditText etOldPwd;
	private EditText etNewPwd1;
	private EditText etNewPwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_layout);
		activity = this;
		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etNewPwd1 = (EditText) findViewById(R.id.etNewPwd1);
		etNewPwd2 = (EditText) findViewById(R.id.etNewPwd2);

		findViewById(R.id.btnModify).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnModify:
			// The old password only has to be non-empty here, and checking stops at the first
			// failed test.
			if (etOldPwd.getText().length() == 0) {
				Toast.makeText(this, R.string.old_pwd_null, Toast.LENGTH_LONG)
						.show();
				break;
			}
			// Both new entries must be non-empty before they are compared; if either is empty, the
			// new-password message shows whether or not they match.
			if ((etNewPwd1.getText().length() > 0)
					&& (etNewPwd2.getText().length() > 0)) {
				// The compare is on the exact strings, so for example "abc" and "abc " differ and
				// give the mismatch message.
				if (etNewPwd1.getText().toString().equals(
						etNewPwd2.getText().toString())) {
					modifyPwdTask(); // 修改密码
				} else {
					Toast.makeText(this, R.string.pwd1_pwd2_msg,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.new_pwd_null, Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			break;
		}
	}

	private void modifyPwdTask() {
		// The task takes no input and yields a ResultMsg, or null on failure.
		AsyncTask<Void, Void, ResultMsg> modifyPwdTask = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(activity);
				// Cancelling the progress dialog, for example with the back key, cancels the task
				// with interruption allowed, so onPostExecute is not run for it.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				pd.setMessage(getString(R.string.modify_pwd_msg));
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				try {
					// Only the first new entry is sent; the second entry was already checked to
					// match it.
					return JsonHelper.instance().modifyPwd(activity,
							etNewPwd1.getText().toString());
				} catch (JsonParseException e) {
					Log.e(LOG_TAG, "JsonParseException", e);
				} catch (ClientProtocolException e) {
					Log.e(LOG_TAG, "ClientProtocolException", e);
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException", e);
				}
				// Reached only after one of the caught exceptions; onPostExecute treats null as a
				// network error.
				return null;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				pd.dismiss();
				if (result != null) {
					// Both substrings must appear in the message; a reply containing only the
					// session string still goes to the toast.
					if (result.rtn_msg != null
							&& result.rtn_msg.indexOf(getString(
									R.string.session)) != -1
							&& result.rtn_msg.indexOf(getString(
									R.string.out_date)) != -1) {
						CommonUtils.dialogMsg(activity);
					} else {
						Toast.makeText(activity, result.rtn_msg,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		};
		modifyPwdTask.execute();
	}
}
