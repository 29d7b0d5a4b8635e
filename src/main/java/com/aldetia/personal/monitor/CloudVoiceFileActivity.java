package com.aldetia.personal.monitor;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.bean.VoiceFile;
import com.galravio.bean.VoiceFileItem;
import com.galravio.cloud_comm.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.aldetia.adapter.VoiceFileAdapter;
import com.aldetia.api.CloudRequest;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

/**
 * Screen that lists recorded audio files and downloads and plays one when its row is tapped.
 */
@ContentView(R.layout.activity_cloud_voice_file)
public class CloudVoiceFileActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener {
	Context mContext;
	ListView mListView;
	VoiceFileAdapter mVoiceFileAdapter;
	List<VoiceFileItem> list = new ArrayList<VoiceFileItem>();
	private MediaPlayer mediaPlayer;
	private LinearLayout linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(true, "录音文件", "", null);
		mContext = this;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mListView = (ListView) findViewById(R.id.activity_cloud_voice_file_list);
		linear = (LinearLayout) findViewById(R.id.activity_cloud_voice_file_linear);
		showProgressBar();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mVoiceFileAdapter is only set after a non-empty list arrives, and clicks can
				// only come once the adapter has rows.
				mVoiceFileAdapter.setSelectItem(position);
				mVoiceFileAdapter.notifyDataSetInvalidated();
				// reset() stops any clip that is still playing.
				mediaPlayer.reset();
				getVoiceFileItem(position);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				getVoiceFile();
			}
		}).start();
	}

	private void getVoiceFileItem(final int position) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("vehicleId", "" + Resource.cloudVehID);
		// The create time is sent as the fileId, the same as on the photo screen.
		map.put("fileId", list.get(position).getCrateTime());
		map.put("sessionId", Resource.sessionId);
		map.put("loginToken", Resource.loginToken);
		CloudRequest.sendRequestByte(mContext,
			"app/App/GetAudioInfo.json", map,
			new TrackingRequest.SuccessResponsByteListener() {
				@Override
				public void onResponseByte(byte[] response) {
					// A clip that arrives after onDestroy released the player is dropped.
					if (response.length>0 && mediaPlayer != null) {
						playAmrVoice(response);						
					}
				}
			}, new TrackingRequest.ErrorResponseListener() {
				@Override
				public void onErrorResponse(String message) {
				}
			});
	}

	private void getVoiceFile() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("vehicleId", "" + Resource.cloudVehID);
		map.put("sessionId", Resource.sessionId);
		map.put("loginToken", Resource.loginToken);
		CloudRequest.sendRecordRequest(mContext,
				"app/App/AudioInfoList.json", map,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							if (new JSONObject(response).optString("flag").equals("1")) {
								VoiceFile mBean = new Gson().fromJson(
										response, VoiceFile.class);
								list = mBean.getObj();
								// The progress bar is dismissed for an empty list too, but not
								// when the JSON does not parse.
								disMissProgressBar();
								if (list.size() > 0) {
									mVoiceFileAdapter = new VoiceFileAdapter(mContext,list);
									mListView.setAdapter(mVoiceFileAdapter);
								} else {
									ToastUtil.showShort("没有录音文件!");
								}
							} else {
								disMissProgressBar();
								ToastUtil.showShort(new JSONObject(response).optString("msg"));
							}
						} catch (JSONException e) {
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

	/**
	 * The bytes are written to a temp file in the app's own cache so the player can read them
	 * through a file descriptor.
	 */
	private void playAmrVoice(byte[] audioData){
		File tempFile;
		try {
			tempFile = File.createTempFile("bsjVoice", ".amr",getCacheDir());
			// The file is deleted once the player holds it; deleteOnExit covers a failed write.
			tempFile.deleteOnExit();
		    FileOutputStream out = new FileOutputStream(tempFile);
		    out.write(audioData);
		    out.close();
		    startPlaying(tempFile);
		    tempFile.delete();
		    
		} catch (IOException e) {
			Log.d("String", "string = " + e.toString());
			e.printStackTrace();
		}
	}
	
	private void startPlaying(File file){
		 try {
			   // Another tap's clip may have started since the tap that asked for this one.
			   mediaPlayer.reset();
			   FileInputStream fis = new FileInputStream(file);
			   // The player keeps its own copy of the descriptor, so the stream can be closed.
			   mediaPlayer.setDataSource(fis.getFD());
			   fis.close();
			   // prepare() is synchronous, so it blocks the thread that delivered the download
			   // until the data is ready.
			   mediaPlayer.prepare();
			   mediaPlayer.start();
			  } catch (IOException e) {
				  ToastUtil.showShort("播放失败");
			  } 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released and nulled so that later calls cannot reuse it, and a clip
		// arriving after this is dropped.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		ToastUtil.showShort("播放完毕");
	}

}
