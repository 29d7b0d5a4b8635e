/*
 * Lets the user change the account password. sumbit runs check on the three fields, and only when
 * check returns no message does requestChangePas post the old and new passwords with the vehicle
 * ID and session tokens. While the request runs, the submit button is disabled and the progress
 * bar is shown; both reply paths undo this. On success the user is sent to the login screen, and
 * both this screen and the main screen are closed.
 */
package com.aldetia.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_comm.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.personal.main.CloudMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cloudchange_password)
public class CloudChangePassowordActivity extends BaseActivity{
	@ViewInject(R.id.change_password_old_password_et_cloud)
	EditText mEtOldPassword;

	@ViewInject(R.id.change_password_new_password_et_cloud)
	EditText mEtNewPassword;

	@ViewInject(R.id.change_password_repeat_new_password_et_cloud)
	EditText mEtReNewPassword;

	@ViewInject(R.id.change_password_sumbit_btn_cloud)
	Button mBtCertain;

	@ViewInject(R.id.activity_change_password_linear_cloud)
	LinearLayout linear;

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen title comes from the launching intent's "title" extra.
		title = getIntent().getStringExtra("title");
		super.init(true, title, "", null);
	}

	@Event(R.id.change_password_sumbit_btn_cloud)
	private void sumbit(View v) {
		String str = check();
		if (!TextUtils.isEmpty(str)) {
			ToastUtil.showShort(str);
			return;
		}
		requestChangePas();// 验证通过，申请修改密码的网络请求
	}

	/**
	 * Every check runs, and a later match overwrites an earlier one, so the last check in the
	 * method wins. With all fields empty the result is "请输入原密码", not the repeat-field prompt.
	 */
	private String check() {
		String str = null;
		// 各EditText没有填对
		if (TextUtils.isEmpty(mEtReNewPassword.getText().toString())) {
			str = "请确认输入新密码";
		}
		if (TextUtils.isEmpty(mEtNewPassword.getText().toString())) {
			str = "请输入新密码";
		}
		if (TextUtils.isEmpty(mEtOldPassword.getText().toString())) {
			str = "请输入原密码";
		}
		// 两个新密码不同
		if (!TextUtils.isEmpty(mEtReNewPassword.getText().toString())
				& !TextUtils.isEmpty(mEtNewPassword.getText().toString())
				&& !(mEtNewPassword.getText().toString().equals(mEtReNewPassword
						.getText().toString()))) {
			// Mismatch is checked only when both new fields are filled, and it overrides a missing
			// old password: old empty, new "a", repeat "b" gives this message.
			str = "新密码与确认密码不相同";
		}
		return str;
	}

	/**
	 * 请求修改密码
	 */
	private void requestChangePas() {
		showProgressBar();
		// Disabling the button stops repeat submits until the success or error callback enables it
		// again.
		mBtCertain.setEnabled(false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("vid", String.valueOf(Resource.cloudVehID));
		map.put("oldPwd", mEtOldPassword.getText().toString());
		map.put("newPwd", mEtNewPassword.getText().toString());
		map.put("sessionId", Resource.sessionId);
		map.put("loginToken", Resource.loginToken);

		CloudRequest.sendRecordRequest(CloudChangePassowordActivity.this,
				"app/AppSingle/modifyPwd.json", map,
				new TrackingRequest.SuccessResponseListener() {

					@Override
					public void onResponse(String response) {
						BaseActivity.disMissProgressBar();
						mBtCertain.setEnabled(true);
						try {
							// Here the flag is read as an int, so a non-numeric flag reads as 0
							// and takes the failure branch.
							if (new JSONObject(response).optInt("flag") == 1) {
								ToastUtil.showShort(new JSONObject(response)
										.optString("msg"));
								startActivity(new Intent(
										CloudChangePassowordActivity.this,
										CloudLoginActivity.class));
								CloudChangePassowordActivity.this.finish();
								// CloudMainActivity is reached through its static instance, which
								// is checked for null before it is finished.
								if (CloudMainActivity.instance != null) {
									CloudMainActivity.instance.finish();
								}
								showForwardAnim();
							} else {
								ToastUtil.showShort(new JSONObject(response)
										.optString("msg"));
							}
						} catch (JSONException e) {
							// A reply that does not parse is only logged; the progress bar and
							// button were already restored.
							e.printStackTrace();
						}

					}
				}, new TrackingRequest.ErrorResponseListener() {

					@Override
					public void onErrorResponse(String message) {
						BaseActivity.disMissProgressBar();
						mBtCertain.setEnabled(true);
						ToastUtil.showShort(message);
					}

				});
	}

}
