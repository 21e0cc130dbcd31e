/*
 * Handles JPush broadcasts by choosing a branch from the intent action; only the
 * notification-received and notification-opened branches do more than log. Both read the JSON in
 * EXTRA_EXTRA with Gson into a BDMessage and switch on the type of its content. On receipt, types
 * 6, 10 and 17 refresh or redirect open screens through EventBus, and type 6 is cached when the
 * app is not running. On open, a running app starts the screen that matches the type. A stopped
 * app instead has the raw payload cached under PUSH_CONTENT_KEY and starts SplashActivity or
 * LoginActivity, depending on whether FileCookieStore holds a user.
 */
package com.dallalix.teldatro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dallalix.teldatro.ActivityStack;
import com.dallalix.teldatro.color.AppStateHelper;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.holder.BdMessageHolder;
import com.dallalix.teldatro.holder.BdMessageWrapper;
import com.dallalix.teldatro.holder.HandCaptureRefreshEvent;
import com.dallalix.teldatro.holder.HandCaptureTaskEvent;
import com.dallalix.teldatro.holder.HandOverRefreshHolder;
import com.dallalix.teldatro.model.BDMessage;
import com.dallalix.teldatro.model.PushCallBackData;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.tencentlive.views.LiveActivity;
import com.dallalix.teldatro.ui.AlarmInforActivity;
import com.dallalix.teldatro.ui.HandCaptureActivity;
import com.dallalix.teldatro.ui.HandCaptureTaskActivity;
import com.dallalix.teldatro.ui.HandOverActivity;
import com.dallalix.teldatro.ui.HomeActivity;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.ProblemOperateActivity;
import com.dallalix.teldatro.ui.SenceActivity;
import com.dallalix.teldatro.ui.SplashActivity;
import com.dallalix.teldatro.ui.TrainActivity;
import com.dallalix.teldatro.ui.UpLoadWebActivity;
import com.teldatro.framework.cache.CacheStore;
import com.teldatro.framework.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class JPushMessageReceiver extends BroadcastReceiver
{
	private static final String TAG = "JPush";
	
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		// Every broadcast, whatever its action, is logged with all its extras before the branch is
		// chosen.
		LogUtils.debug(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
		if(JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			// The registration id is only logged; nothing here stores it.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtils.debug(TAG, "[MyReceiver] " + "接收Registration Id : " + regId);
		}
		else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
			LogUtils.debug(TAG, "[MyReceiver] " + "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		}
		else if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
		{
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			LogUtils.debug(TAG, "[MyReceiver] " + "接收到推送下来的通知的ID: " + notifactionId);
			
			// EXTRA_EXTRA carries the JSON that decides the type; EXTRA_ALERT is the shown text,
			// later copied into the rebuilt message's description.
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			
			User user = FileCookieStore.getInstance(context).loadUser(context);
			// Without a stored user the payload is not read at all, and the login screen is opened
			// instead.
			if (user == null)
			{
				context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			else
			{
				if (!TextUtils.isEmpty(message))
				{
					final Gson gson = new Gson();
					BDMessage msg = null;
					try
					{
						msg = gson.fromJson(message, BDMessage.class);
					}
					catch (JsonSyntaxException e)
					{
						// Malformed JSON leaves msg null, and the notification is then ignored.
						e.printStackTrace();
					}
					if (msg != null)
					{
						final PushCallBackData data = msg.getContent();
						// A message without content gets type 0, which matches no case below, so
						// nothing happens.
						int type = data != null ? data.getType() : 0;
						// The rebuilt message keeps only the content and the alert text; other
						// fields of the parsed message are not carried over.
						final BDMessage bdMessage = new BDMessage();
						bdMessage.setDescription(content);
						bdMessage.setContent(data);
						String Message = JSON.toJSONString(bdMessage);
						switch (type)
						{
						case 6:
							if (AppStateHelper.isAppRunning(context))
							{
								// Screens are matched by simple class name; for example, with
								// LiveActivity on top it is started again and handed a
								// BdMessageWrapper at once.
								if (ActivityStack.getInstance().getTopActivity().getClass().getSimpleName().equals(LiveActivity.class.getSimpleName()))
								{
									context.startActivity(new Intent(context, LiveActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
									EventBus.getDefault().post(new BdMessageWrapper(bdMessage));
								}
								else
								{
									// Give the home screen time to come up before delivering the message
									new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												// The 2000 ms wait runs off the broadcast thread; if
												// it is interrupted, the trace is printed and
												// HomeActivity is still started.
												Thread.sleep(2000);
											}
											catch (InterruptedException e)
											{
												e.printStackTrace();
											}
											context.startActivity(new Intent(context, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
											// Home receives a BdMessageHolder, a different event
											// class from the BdMessageWrapper sent to
											// LiveActivity.
											EventBus.getDefault().post(new BdMessageHolder(bdMessage));
										}
									}).start();
								}
						    }
                            else
                            {
							    LogUtils.error(TAG, "App is Not Running");
							    CacheStore aCache = CacheStore.getInstance(context, "TeldatroCache");
							    // Stores the fastjson text of the rebuilt message, description
							    // included, under the same key the opened branch writes, so a
							    // later write there replaces it.
							    aCache.put("PUSH_CONTENT_KEY", Message);
                            }
							break;
						// Type 10 only posts a refresh when HandCaptureActivity is on top; it
						// starts no screen, and nothing happens when the app is not running.
						case 10:
							
							if (AppStateHelper.isAppRunning(context))
							{
								if (ActivityStack.getInstance().getTopActivity().getClass().getSimpleName()
										.equalsIgnoreCase(HandCaptureActivity.class.getSimpleName()))
								{
									EventBus.getDefault().post(new HandCaptureRefreshEvent());
								}
							}
							break;
							
						// Same pattern as type 10, for HandOverActivity and HandOverRefreshHolder.
						case 17:
							
							if (AppStateHelper.isAppRunning(context))
							{
								if (ActivityStack.getInstance().getTopActivity().getClass().getSimpleName()
										.equalsIgnoreCase(HandOverActivity.class.getSimpleName()))
								{
									EventBus.getDefault().post(new HandOverRefreshHolder());
								}
							}
							
							break;
						}
					}
				}
			}
		}
		else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
		{
			LogUtils.debug(TAG, "[MyReceiver] " + "用户点击打开了通知");
			
			String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
			User user = FileCookieStore.getInstance(context).loadUser(context);
			
			if (AppStateHelper.isAppRunning(context))
			{
				LogUtils.error(TAG, "App is Running");
				
				if (user != null)
				{
					if (!TextUtils.isEmpty(content))
					{
						final Gson gson = new Gson();
						BDMessage msg = null;
						try
						{
							msg = gson.fromJson(content, BDMessage.class);
						}
						catch (JsonSyntaxException e)
						{
							e.printStackTrace();
						}
						
						if (msg != null)
						{
							PushCallBackData data = msg.getContent();
							if (data != null)
							{
								int type = data.getType();
								
								Bundle extras = new Bundle();
								// The top screen's name is read once and used by every case below.
								String className = ActivityStack.getInstance().getTopActivity().getClass().getSimpleName();
								
								switch (type)
								{
								case 2:
									// An open SenceActivity on top is finished before a new one is
									// started with the task id and status "0".
									if (className.equalsIgnoreCase(SenceActivity.class.getSimpleName()))
									{
										ActivityStack.getInstance().finishByName(SenceActivity.class.getSimpleName());
									}
									extras.putInt("INTENT_TASK_ID_TAG", data.getId());
									extras.putString("INTENT_TASK_STATUS_TAG", "0");
									context.startActivity(new Intent(context, SenceActivity.class).putExtras(extras).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
									break;
									
									// 问题
								case 4:
								case 5:
								case 8:
								case 12:
								case 13:
									
									// Cases 4, 5, 8, 12 and 13 all reopen ProblemOperateActivity,
									// closing one that is on top first and passing the id as
									// INTENT_PROBLEM_ID.
									if (className.equalsIgnoreCase(ProblemOperateActivity.class.getSimpleName()))
									{
										ActivityStack.getInstance().finishByName(ProblemOperateActivity.class.getSimpleName());
									}
									extras.putInt("INTENT_PROBLEM_ID", data.getId());
									Intent intentProblem = new Intent(context, ProblemOperateActivity.class);
									intentProblem.putExtras(extras);
									intentProblem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intentProblem);
									break;
									
								case 7:
									
									// An alarm screen already on top is closed, then a new one
									// gets the id under alarmId.
									if (className.equalsIgnoreCase(AlarmInforActivity.class.getSimpleName()))
									{
										ActivityStack.getInstance().finishByName(AlarmInforActivity.class.getSimpleName());
									}
									Intent intentAlarm = new Intent(context, AlarmInforActivity.class);
									intentAlarm.putExtra("alarmId", data.getId());
									intentAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intentAlarm);
									break;
									
								case 10:

									// If HandCaptureActivity or HandCaptureTaskActivity is on top,
									// that screen is started again and told to refresh through its
									// own event; from any other screen, HandCaptureActivity opens
									// with no event.
									if (className.equalsIgnoreCase(HandCaptureActivity.class.getSimpleName()))
									{
										Intent intentHandCapture = new Intent(context, HandCaptureActivity.class);
										intentHandCapture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intentHandCapture);
										EventBus.getDefault().post(new HandCaptureRefreshEvent());
									}
									else if (className.equalsIgnoreCase(HandCaptureTaskActivity.class.getSimpleName()))
									{
										Intent intentHandCapture = new Intent(context, HandCaptureTaskActivity.class);
										intentHandCapture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intentHandCapture);
										EventBus.getDefault().post(new HandCaptureTaskEvent());
									}
									else
									{
										Intent intentHandCapture = new Intent(context, HandCaptureActivity.class);
										intentHandCapture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intentHandCapture);
									}
									break;
									
									// 交接班通知
								case 17:
									
									// Opens the web screen with the id plus fixed values 1 and 2
									// for INTENT_SOURCE_TAG and WEBVIEW_TYPE; the top screen is
									// not checked here.
									Intent intentHandOver = new Intent(context, UpLoadWebActivity.class);
									intentHandOver.putExtra("INTENT_ID_TAG", data.getId());
									intentHandOver.putExtra("INTENT_SOURCE_TAG", 1);
									intentHandOver.putExtra("WEBVIEW_TYPE", 2);
									intentHandOver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intentHandOver);
									break;
									
								case 18:
									// Type 18 opens TrainActivity with no extras, so the message
									// id is not passed.
									Intent intentLive = new Intent(context, TrainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intentLive.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intentLive);
									break;
									
								// Any other type opens nothing while the app runs.
								default:
									break;
								}
							}
						}
					}
				}
				else
				{
					// A running app with no stored user always goes to login, whatever the
					// payload.
					context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
			else
			{
				LogUtils.error(TAG, "App is Not Running");
				if (!TextUtils.isEmpty(content))
				{
					final Gson gson = new Gson();
					BDMessage msg = null;
					try
					{
						msg = gson.fromJson(content, BDMessage.class);
					}
					catch (JsonSyntaxException e)
					{
						e.printStackTrace();
					}
					
					if (msg == null)
					{
						// An unparseable payload returns here, before the splash or login launch
						// below, so tapping it opens nothing.
						return;
					}
					PushCallBackData data = msg.getContent();
					
					if (data != null)
					{
						int type = data.getType();
						// Every type except 6 is cached as the raw EXTRA_EXTRA text; type 6 is
						// left to the received branch, which caches it when the app is not
						// running.
						if (type != 6)
						{
							CacheStore aCache = CacheStore.getInstance(context, "TeldatroCache");
							aCache.put("PUSH_CONTENT_KEY", content);
						}
					}
				}
				// An empty payload skips caching but still reaches this launch.
				if (user != null)
				{
					context.startActivity(new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					
				}
				else
				{
					context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					
				}
			}
		}
		else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
		{
			LogUtils.debug(TAG, "[MyReceiver] " + "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		}
		else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
		{
			// Read from the intent directly, with false as the default if the extra is missing.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			LogUtils.warn(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		}
		else
		{
			LogUtils.debug(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	private static String bundleToString(Bundle bundle)
	{
		StringBuilder sb = new StringBuilder();
		// The notification id is read as an int and the connection state as a boolean because
		// Bundle.getString returns null for values of another type.
		for(String key : bundle.keySet())
		{
			if(key.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
