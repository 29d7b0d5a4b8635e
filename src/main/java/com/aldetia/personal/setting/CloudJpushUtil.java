/*
 * Builds push aliases from an ID, the first three characters of the device ID and the push app
 * key, and registers them with JPush. setAlias and setNewAlias post the alias to mHandler. Its
 * message 1001 calls JPushInterface.setAliasAndTags with mAliasCallback, which only logs the
 * result. getAlias and getNewAlias build the same strings without registering them. getCancelAlias
 * clears the alias by registering an empty one.
 */
package com.aldetia.personal.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.application.TrackingApplication;
import com.galravio.util.CommonUtil;

import java.util.Set;

import org.xutils.common.util.LogUtil;

public class CloudJpushUtil {
	
	/**
	 * 极光推送设置别名
	 * 
	 * @param mContext
	 *            当前环境的上下文对象，用于获取手机的唯一标识IMEI
	 * @param flagStr 标识当前需要设置别名的服务对象
	 *            
	 */
	public static void setAlias(Context mContext,String flagStr) {
		// substring(0, 3) needs a device ID of at least three characters, or it throws
		// StringIndexOutOfBoundsException.
		String mimei = CommonUtil.getDeviceID(mContext).substring(0, 3);
		String alias ="";
		// Flag "1" uses the vehicle ID and "2" uses cloudEVUid. Any other flag leaves the alias
		// empty, which is how getCancelAlias clears it.
		if (flagStr.equals("1")) {
			alias = Resource.cloudVehID+mimei+TrackingApiConfig.PUSH_AppKey;
		}else if (flagStr.equals("2")) {
			alias = Resource.cloudEVUid+mimei+TrackingApiConfig.PUSH_AppKey;			
		}
		mHandler.sendMessage(mHandler.obtainMessage(1001, alias));//极光推送注册别名消息
	}

	public static void setNewAlias(Context mContext,String flagStr,String userId) {
		String mimei = CommonUtil.getDeviceID(mContext).substring(0, 3);
		String alias ="";
		// Only flag "3" uses the given userId; other flags register an empty alias.
		if (flagStr.equals("3")) {
			alias = userId+mimei+TrackingApiConfig.PUSH_AppKey;			
		}
		mHandler.sendMessage(mHandler.obtainMessage(1001, alias));//极光推送注册别名消息
	}
	
	/**
	 * 如果开启了推送，则将别名清空
	 * 
	 * @param mContext
	 */
	public static void getCancelAlias(Context mContext) {
		// A preference never saved reads as false: push is off.
		if (CommonUtil.getPreference("isPushState", Boolean.class)) {
			setAlias(mContext,"");
		}
	}

	/**
	 * 获取传递给推送服务的别名
	 * 
	 * @param mContext
	 *            当前环境的上下文对象，用于获取手机的唯一标识IMEI
	 * @param flagStr 标识当前需要设置别名的服务对象
	 */
	public static String getAlias(Context mContext,String flagStr) {
		String mimei = CommonUtil.getDeviceID(mContext).substring(0, 3);
		String alias ="";
		if (flagStr.equals("1")) {
			alias = Resource.cloudVehID+mimei+TrackingApiConfig.PUSH_AppKey;
		}else if (flagStr.equals("2")) {
			alias = Resource.cloudEVUid+mimei+TrackingApiConfig.PUSH_AppKey;			
		}
		return alias;
	}

	public static String getNewAlias(Context mContext,String flagStr,String userId) {
		String mimei = CommonUtil.getDeviceID(mContext).substring(0, 3);
		String alias ="";
		if (flagStr.equals("3")) {
			alias = userId+mimei+TrackingApiConfig.PUSH_AppKey;			
		}
		return alias;
	}
	
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that first loads
	 * this class.
	 */
	public static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				LogUtil.i("Set alias in handler.");
				// 调用JPush API设置Alias
				JPushInterface.setAliasAndTags(
						TrackingApplication.getApplication(), (String) msg.obj,
						null, mAliasCallback);
				break;
			default:
				LogUtil.i("Unhandled msg - " + msg.what);
			}
		}
	};
	/**
	 * Results are only logged: 0 as success, 6002 as a timeout, anything else with its code.
	 * Nothing retries.
	 */
	public static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
			LogUtil.i(logs);
		}
	};
}
