/*
 * Lists a vehicle's stored photos in two request stages. onCreate shows the progress bar and runs
 * getPhotoFile on a new thread. A successful list reply fires one byte download per entry through
 * getPhotoFileItem, and every reply, good or bad, ends in showImageView. The shared imgList and
 * failed counters tell showImageView when all downloads have answered, and only then is the
 * adapter bound to imgList. Tapping a row opens showDialogImage with the bytes at that row's
 * position in imgList.
 */
package com.aldetia.personal.monitor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.bean.PhotoFile;
import com.galravio.bean.PhotoFileItem;
import com.galravio.bean.PhotoFileList;
import com.galravio.cloud_comm.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.aldetia.adapter.PhotoFileAdapter;
import com.aldetia.api.CloudRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

/**
 * Screen that fetches the photo list, then downloads every photo's bytes and shows the list only
 * once every download has answered.
 */
@ContentView(R.layout.activity_cloud_photo_file)
public class CloudPhotoFileActivity extends BaseActivity{
	Context mContext;
	ListView mListView;
	PhotoFileAdapter mPhotoFileAdapter;
	/**
	 * Entries parsed from the list reply. getPhotoFile replaces this list, and its size is the
	 * number of downloads showImageView waits for.
	 */
	List<PhotoFileItem> list = new ArrayList<PhotoFileItem>();
	private LinearLayout linear;
	Dialog mImageDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(true, "照片列表", "", null);
		mContext = this;
		mListView = (ListView) findViewById(R.id.activity_cloud_photo_file_list);
		linear = (LinearLayout) findViewById(R.id.activity_cloud_photo_file_linear);
		showProgressBar();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				showDialogImage(position);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPhotoFile();
			}
		}).start();	
	}

	/**
	 * Successful downloads in arrival order until they are sorted. This list also backs the
	 * adapter, so a tapped row's position indexes it directly.
	 */
	List<PhotoFileList> imgList = new ArrayList<PhotoFileList>();
	/** Downloads that failed or came back empty; their photos are left out of the list. */
	private int failed;
	/**
	 * Builds a new dialog on each tap and has Glide decode the tapped photo's stored bytes into
	 * the dialog's large image view.
	 */
	private void showDialogImage(int position) {
		mImageDialog = new Dialog(mContext, R.style.edit_AlertDialog_style);
		mImageDialog.setContentView(R.layout.dialog_show_image);
		Glide.with(mContext).load(imgList.get(position).getImgUrl()).into((ImageView)mImageDialog.findViewById(R.id.iv_big_image));
		mImageDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams mLayoutParams = mImageDialog.getWindow().getAttributes();
		mLayoutParams.x = 0;
		mLayoutParams.y = 40;
		mImageDialog.onWindowAttributesChanged(mLayoutParams);
		mImageDialog.show();
	}
	
	/**
	 * The position is captured as final so each reply updates the entry it was asked for, even
	 * when replies come back out of order. The entry's crate time is sent as fileId.
	 */
	private void getPhotoFileItem(final int position){
		Map<String, String> map = new HashMap<String, String>();
		map.put("vehicleId", "" + Resource.cloudVehID);
		map.put("fileId", list.get(position).getCrateTime());
		map.put("sessionId", Resource.sessionId);
		map.put("loginToken", Resource.loginToken);
		CloudRequest.sendRequestByte(mContext,
			"app/App/GetImgFileStream.json", map,
			new TrackingRequest.SuccessResponsByteListener() {
				@Override
				public void onResponseByte(byte[] response) {
					// An empty body counts as a failed download.
					showImageView(position, response.length>0 ? response : null);
				}
			}, new TrackingRequest.ErrorResponseListener() {
				@Override
				public void onErrorResponse(String message) {
					showImageView(position, null);
				}
			});
	}
	
	private void showImageView(int position,final byte[] response){
		PhotoFileList mBean = new PhotoFileList();
		// The bean copies crate time and size from the list entry and keeps the raw bytes. A null
		// response is still counted but never added.
		mBean.setCrateTime(list.get(position).getCrateTime());
		mBean.setSize(list.get(position).getSize());
		mBean.setImgUrl(response);
		if (response != null) {
			imgList.add(mBean);
		} else {
			failed++;
		}
		
		// The list appears once every download has answered, without the photos that failed.
		if (imgList.size() + failed == list.size()) {
			// Collections.sort relies on PhotoFileList's own compareTo for the row order.
			Collections.sort(imgList);
			disMissProgressBar();
			if (failed > 0) {
				ToastUtil.showShort("有" + failed + "张图片下载失败");
			}
			// Example: with 5 entries and 2 failures, this runs once imgList holds 3, since 3 + 2
			// == 5. The toast reports 2 and the adapter shows 3 rows, or no rows if all downloads
			// fail.
			mPhotoFileAdapter = new PhotoFileAdapter(mContext, imgList);
			mListView.setAdapter(mPhotoFileAdapter);	
		}
	}
	
	private void getPhotoFile() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("vehicleId", "" + Resource.cloudVehID);
		map.put("sessionId", Resource.sessionId);
		map.put("loginToken", Resource.loginToken);
		CloudRequest.sendRecordRequest(mContext,
				"app/App/ImgFileInfoList.json", map,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							// The flag is compared as the string "1"; any other value shows the
							// server's msg.
							if (new JSONObject(response).optString("flag").equals("1")) {
								PhotoFile mBean = new Gson().fromJson(response,
										PhotoFile.class);
								list = mBean.getList();
								// With no photos showImageView never runs, so the progress bar is
								// dismissed here, as on the voice screen.
								if (list.size()>0) {
									for (int i = 0; i < list.size(); i++) {
										getPhotoFileItem(i);
									}									
								}else{
									disMissProgressBar();
									ToastUtil.showShort("没有图片文件!");
								}
							} else {
								disMissProgressBar();
								ToastUtil.showShort(new JSONObject(response).optString("msg"));
							}
						} catch (JSONException e) {
							// A reply that does not parse as JSON is only logged, and the progress
							// bar stays up.
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String message) {
						disMissProgressBar();
						ToastUtil.showShort(message);
					}
				});
	}

}
