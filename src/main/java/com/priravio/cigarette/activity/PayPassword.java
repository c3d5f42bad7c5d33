/*
 * Asks for a payment password and hands it back to the screen that started this one for a result.
 * A non-empty entry is returned together with the cust_id extra under result code 2, and the
 * screen closes. Cancel closes it without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.R;

public class PayPassword extends Activity implements View.OnClickListener{

	private Activity activity;
	private EditText paypassword;
	private Button paysure_ok;
	private Button paysure_cancle;
	private TextView resulyt_paypassword;
	private String bill_acct_id = null;
	private String cust_id = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypassword);
		activity = this;
		paypassword =(EditText) findViewById(R.id.paypassword);
		paysure_ok = (Button) findViewById(R.id.paysure_ok);
		paysure_cancle = (Button) findViewById(R.id.paysure_cancle);
		resulyt_paypassword = (TextView) findViewById(R.id.resulyt_paypassword);
		bill_acct_id = getIntent().getStringExtra("bill_acct_id");
		// cust_id is passed straight back in the result.
		cust_id = getIntent().getStringExtra("cust_id");
		paysure_ok.setOnClickListener(this);
		paysure_cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.paysure_ok:
			// Empty input keeps the screen open and shows a toast.
			if(paypassword.getText().toString().equals("") || paypassword.getText().length() == 0){
				Toast.makeText(activity, "请输入支付密码", 2000).show();
			}else{
				// This intent only carries data back through setResult; it is not started here.
				Intent aintent = new Intent(this,PaySure.class);
				aintent.putExtra("paypassword", paypassword.getText().toString());
				aintent.putExtra("cust_id", cust_id);
				this.setResult(2, aintent);
				finish();
			}
			break;
		case R.id.paysure_cancle:
			finish();
			break;
		}
	}

}
