/*
 * Shows the traffic renewal screen. Tapping its image opens a fixed payment URI in whatever app
 * handles ACTION_VIEW.
 */
package com.aldetia.personal.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.galravio.cloud_comm.R;
import com.galravio.main.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_setting_charge)
public class CloudChargeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(true,"流量续费" , null, null);
	}

	@Event(R.id.setting_charge_view_iv)
	private void onClickViewImage(View view){
		// No package is set, so the system picks the handler. If no app can handle it,
		// startActivity throws ActivityNotFoundException.
		Intent mIntent = new Intent();
		mIntent.setAction(Intent.ACTION_VIEW);       
		Uri url = Uri.parse("https://qr.alipay.com/PAYMENT_CODE_PLACEHOLDER");     
		mIntent.setData(url);      
		startActivity(mIntent);
		showForwardAnim();
	}
}
