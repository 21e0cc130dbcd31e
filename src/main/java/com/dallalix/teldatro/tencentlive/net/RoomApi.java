/*
 * Wraps the live room's server calls: a lazily created shared instance offers a blocking JSON POST
 * through its own OkHttp client, plus three methods that hand room fields from LiveManager and
 * LiveSessionConfig to m.b under the name saveTraining.action. exitRoom and syncHeartBeat send the
 * same fields and differ only in status, 2 versus 1, each logging whether the reply's result field
 * is ok; reportTime sends start and end times with no callback.
 */
package com.dallalix.teldatro.tencentlive.net;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.dallalix.teldatro.tencentlive.model.LiveSessionConfig;
import com.teldatro.framework.util.LogUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RoomApi {

	private static final String TAG = RoomApi.class.getSimpleName();
	private static RoomApi instance = null;
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * Connect and read each give up after 5 seconds, surfacing as an IOException from postJson.
	 */
	private OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();

	public static RoomApi getInstance() {
		if (instance == null) {
			instance = new RoomApi();
		}
		return instance;
	}
	
	/**
	 * execute blocks until the reply arrives, so this must run off the Android main thread. A 2xx
	 * reply returns its body text; any other status closes the body and returns an empty string,
	 * which callers cannot tell apart from an empty successful body.
	 */
	public String postJson(String url, String json) throws IOException {
		RequestBody body = RequestBody.create(JSON, json);
		Request request = new Request.Builder().url(url).post(body).build();
		Response response = null;
		response = client.newCall(request).execute();
		if(response.isSuccessful()){
			return response.body().string();
		}
		response.body().close();
		return "";
	}
	

	/**
	 * 退出房间
	 */
	public void exitRoom(){
		n params = new n();
		params.a("token", LiveManager.getInstance().getToken());
		params.a("id",LiveSessionConfig.getCourseId());
		params.a("heartBeat",LiveSessionConfig.getHeartBeat());
		params.a("roomId",LiveSessionConfig.getRoomId());
		params.a("announcer",LiveSessionConfig.getAnnouncer());
		params.a("status",2);
		params.a("viewCount",LiveSessionConfig.getViewCount());
		m.b("saveTraining.action", params, new c_2() {
			@Override
			public void onSuccess(Object response) {
				parseResult((String) response);
			}
			
			public void parseResult(String response) {
				try {
					JSONTokener jsonParser = new JSONTokener(response);
					// Only JSONException is caught, covering bad JSON or a missing result field; a
					// result other than ok is simply not logged.
					JSONObject jObject = (JSONObject) jsonParser.nextValue();
					String result = jObject.getString("result");
					if (result.equals("ok")) {
						LogUtils.debug(TAG, "退出房间成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				LogUtils.debug(TAG, "退出房间失败" + statusCode +" "+ error_msg);
			}
		});
	}
	
	/**
	 * 同步数据
	 */
	public void syncHeartBeat(){
		n params = new n();

		//无课程Id，不同步
		if (LiveSessionConfig.getCourseId() == -1) {
			LogUtils.debug(TAG, "心跳包同步房间信息失败  没有课程id");
			return;
		}

		params.a("token", LiveManager.getInstance().getToken());
		params.a("id",LiveSessionConfig.getCourseId());
		params.a("heartBeat",LiveSessionConfig.getHeartBeat());
		params.a("roomId",LiveSessionConfig.getRoomId());
		params.a("announcer",LiveSessionConfig.getAnnouncer());
		params.a("status",1);
		params.a("viewCount",LiveSessionConfig.getViewCount());
		m.b("saveTraining.action", params, new c_2() {
			@Override
			public void onSuccess(Object response) {
				parseResult((String) response);
			}
			
			public void parseResult(String response) {
				try {
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject jObject = (JSONObject) jsonParser.nextValue();
					String result = jObject.getString("result");
					if (result.equals("ok")) {
						LogUtils.debug(TAG, "心跳包同步房间信息成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				LogUtils.debug(TAG, "心跳包同步房间信息失败" + statusCode +" "+ error_msg);
			}
		});
	
	}
	
	public void reportTime(String starTime,String endTime){
		n params = new n();
		params.a("token", LiveManager.getInstance().getToken());
		params.a("id",LiveSessionConfig.getCourseId());
		params.a("startTime",starTime);
		params.a("endTime",endTime);
		// A null callback is passed, so nothing here sees the outcome.
		m.b("saveTraining.action", params, null);
	}

}
