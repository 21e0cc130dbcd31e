/*
 * Reacts to push notifications and to push-client command results. When a notification is tapped,
 * it checks the stored user and whether the app is running. If the app is running, it parses the
 * payload as a BDMessage and opens the screen chosen by the payload type. If it is not running, it
 * caches the raw payload and starts the splash or login screen. When a notification arrives, it
 * can post EventBus refresh events to the screen on top, or bring up the live or home screen.
 * Command and register results are kept in instance fields and logged with a timestamp.
 */
package com.dallalix.teldatro.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dallalix.teldatro.ActivityStack;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.color.AppStateHelper;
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
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Every screen start here passes FLAG_ACTIVITY_NEW_TASK, because the Context comes from the push
 * receiver and not from an Activity, and Android needs that flag to start an activity from such a
 * context.
 */
public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * The command result fields below are written only by the result callbacks and are read back
     * mainly to fill log strings. mAlias is also passed to MiPushClient.b when set-alias fails,
     * and mRegId is copied into the session state when register succeeds.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    /**
     * Holds the simple class name, "MiPushMessageReceiver", which tags every log line written by
     * this receiver.
     */
    private String TAG = MiPushMessageReceiver.class.getSimpleName();

    /**
     * Pass-through messages get no handling, so only the notification and command callbacks below
     * have any effect.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {}

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {
        LogUtils.debug(TAG, "[onNotificationMessageClicked] 用户点击打开了通知");
        // The user is loaded before the running check because both branches need it to choose
        // between the login screen and a normal entry screen.
        User user = FileCookieStore.getInstance(context).loadUser(context);
        // The same string is parsed as JSON when the app is running and is cached unparsed when it
        // is not.
        String content = message.d();
        if (AppStateHelper.isAppRunning(context)) {
            LogUtils.error(TAG, "App is Running");
            if (user != null) {
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    BDMessage msg = null;
                    // A malformed payload only prints the stack trace and leaves msg null, so the
                    // tap then does nothing instead of crashing the receiver.
                    try {
                        msg = gson.fromJson(content, BDMessage.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (msg != null) {
                        PushCallBackData data = msg.getContent();
                        if (data != null) {
                            int type = data.getType();
                            Bundle extras = new Bundle();
                            // The top screen's simple name lets each case close an already showing
                            // copy of its target, so the new copy opened with the new id replaces
                            // it rather than stacking above it.
                            String className = ActivityStack.getInstance().getTopActivity().getClass().getSimpleName();
                            // Types with no case here, and a null content, open nothing. For
                            // example, type 7 with id 42 closes any AlarmInforActivity on top and
                            // then starts a new one with extra "alarmId" = 42.
                            switch (type) {
                                case 4:
                                case 5:
                                case 8:
                                case 12:
                                case 13:
                                    // Types 4, 5, 8, 12 and 13 all share the problem screen and
                                    // differ only in the id they pass as INTENT_PROBLEM_ID.
                                    if (className.equalsIgnoreCase(ProblemOperateActivity.class.getSimpleName())) {
                                        ActivityStack.getInstance().finishByName(ProblemOperateActivity.class.getSimpleName());
                                    }
                                    extras.putInt("INTENT_PROBLEM_ID", data.getId());
                                    Intent intent_problem = new Intent(context, ProblemOperateActivity.class);
                                    intent_problem.putExtras(extras);
                                    intent_problem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent_problem);
                                    break;
                                case 2:
                                    if (className.equalsIgnoreCase(SenceActivity.class.getSimpleName())) {
                                        ActivityStack.getInstance().finishByName(SenceActivity.class.getSimpleName());
                                    }
                                    extras.putInt("INTENT_TASK_ID_TAG", data.getId());
                                    // The task screen is opened with a status of "0" as a string,
                                    // next to the integer task id from the payload.
                                    extras.putString("INTENT_TASK_STATUS_TAG", "0");
                                    context.startActivity(new Intent(context, SenceActivity.class).putExtras(extras).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    break;
                                case 17:
                                    // Type 17 does not close an existing copy of its target. It
                                    // opens the upload web screen with the payload id, a source of
                                    // 1 and a web view type of 2.
                                    Intent intent_hand_over = new Intent(context, UpLoadWebActivity.class);
                                    intent_hand_over.putExtra("INTENT_ID_TAG", data.getId());
                                    intent_hand_over.putExtra("INTENT_SOURCE_TAG", 1);
                                    intent_hand_over.putExtra("WEBVIEW_TYPE", 2);
                                    intent_hand_over.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent_hand_over);
                                    break;
                                case 7:
                                    if (className.equalsIgnoreCase(AlarmInforActivity.class.getSimpleName())) {
                                        ActivityStack.getInstance().finishByName(AlarmInforActivity.class.getSimpleName());
                                    }
                                    Intent dataIntent = new Intent(context, AlarmInforActivity.class);
                                    dataIntent.putExtra("alarmId", data.getId());
                                    dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(dataIntent);
                                    break;
                                case 10:
                                    // For type 10, a capture screen already on top is started
                                    // again and then sent its own EventBus event so that it can
                                    // refresh. For example, if HandCaptureTaskActivity is on top,
                                    // it gets a HandCaptureTaskEvent.
                                    if (className.equalsIgnoreCase(HandCaptureActivity.class.getSimpleName())) {
                                        Intent intent_hand_capture = new Intent(context, HandCaptureActivity.class);
                                        intent_hand_capture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent_hand_capture);
                                        EventBus.getDefault().post(new HandCaptureRefreshEvent());
                                    } else if (className.equalsIgnoreCase(HandCaptureTaskActivity.class.getSimpleName())) {
                                        Intent intent_hand_capture = new Intent(context, HandCaptureTaskActivity.class);
                                        intent_hand_capture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent_hand_capture);
                                        EventBus.getDefault().post(new HandCaptureTaskEvent());
                                    } else {
                                        Intent intent_hand_capture = new Intent(context, HandCaptureActivity.class);
                                        intent_hand_capture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent_hand_capture);
                                    }
                                    break;
                                case 18:
                                    Intent intent_train = new Intent(context, TrainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The intent already carries this same flag from the line
                                    // above, so setting it again changes nothing.
                                    intent_train.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent_train);
                                    break;
                            }
                        }
                    }
                }
            } else {
                // The app is running but no user is stored, so login is shown whatever the payload
                // says.
                context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            LogUtils.error(TAG, "App is Not Running");
            // The raw payload is stored under PUSH_CONTENT_KEY in the "TeldatroCache" store before
            // any screen starts, so it outlives this callback while the app starts up.
            CacheStore aCache = CacheStore.getInstance(context, "TeldatroCache");
            aCache.put("PUSH_CONTENT_KEY", content);
            if (user != null) {
                context.startActivity(new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(final Context context, MiPushMessage message) {
        String mesg = message.d();
        LogUtils.debug(TAG, "[MyReceiver] 接收到推送下来的通知" + mesg);
        User user = FileCookieStore.getInstance(context).loadUser(context);
        if (user == null) {
            // With no stored user, login is launched as soon as any notification arrives, even
            // before the user taps it.
            context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            if (!TextUtils.isEmpty(mesg)) {
                Gson gson = new Gson();
                BDMessage parsed = null;
                try {
                    parsed = gson.fromJson(mesg, BDMessage.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // The parsed result is copied into a final local because the background Runnable
                // for type 6 captures it, and parsed itself is assigned twice.
                final BDMessage msg = parsed;
                if (msg != null) {
                    PushCallBackData data = msg.getContent();
                    // A missing content block becomes type 0, which matches no case, so such
                    // messages are parsed and then dropped.
                    int type = data != null ? data.getType() : 0;
                    // The top screen's name is read only when the app is running, and otherwise
                    // stays "", which matches no screen name below.
                    String className = AppStateHelper.isAppRunning(context) ? ActivityStack.getInstance().getTopActivity().getClass().getSimpleName() : "";
                    switch (type) {
                        case 10:
                            // Type 10 only posts HandCaptureRefreshEvent, and only while
                            // HandCaptureActivity is on top, so a capture screen that is not on
                            // top does not get the event here.
                            if (AppStateHelper.isAppRunning(context)) {
                                String currentClassName = ActivityStack.getInstance().getTopActivity().getClass().getSimpleName();
                                if (currentClassName.equalsIgnoreCase(HandCaptureActivity.class.getSimpleName())) {
                                    EventBus.getDefault().post(new HandCaptureRefreshEvent());
                                }
                            }
                            break;
                        case 6:
                            if (AppStateHelper.isAppRunning(context)) {
                                // If the live screen is already on top, it is brought forward and
                                // gets the message wrapped in a BdMessageWrapper at once.
                                if (className.equals(LiveActivity.class.getSimpleName())) {
                                    context.startActivity(new Intent(context, LiveActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    EventBus.getDefault().post(new BdMessageWrapper(msg));
                                } else {
                                    // Give the home screen time to come up before handing it the message
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The wait runs on its own thread, so the receiver
                                                // callback returns right away. An interrupt only
                                                // cuts the 2000 ms short, and the home screen start
                                                // and event post still happen.
                                                Thread.sleep(2000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            context.startActivity(new Intent(context, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            // Unlike the live-screen path, this path wraps the
                                            // message in a BdMessageHolder.
                                            EventBus.getDefault().post(new BdMessageHolder(msg));
                                        }
                                    }).start();

                                }
                            } else {
                                LogUtils.error(TAG, "App is Not Running");
                                // When the app is not running, a type 6 message is only cached
                                // under PUSH_CONTENT_KEY, and no screen is started by this
                                // callback.
                                CacheStore.getInstance(context, "TeldatroCache").put("PUSH_CONTENT_KEY", mesg);

                            }
                            break;
                        case 17:
                            if (AppStateHelper.isAppRunning(context)) {
                                String currentClassName = ActivityStack.getInstance().getTopActivity().getClass().getSimpleName();
                                // Type 17 posts HandOverRefreshHolder only when HandOverActivity
                                // is the top screen.
                                if (currentClassName.equalsIgnoreCase(HandOverActivity.class.getSimpleName())) {
                                    EventBus.getDefault().post(new HandOverRefreshHolder());
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.a();
        List<String> arguments = message.b();
        // The size checks make missing arguments come out as null. For example, a list of
        // ["08:00"] gives cmdArg1 "08:00" and cmdArg2 null, and a null list gives null for both.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            if (message.c() == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.register_success);
                // The new registration id is published through Constants.SessionState.pendingId,
                // so code outside this receiver can read it.
                Constants.SessionState.pendingId = mRegId;
            } else {
                log = context.getString(R.string.register_fail);
                // On a failed register, MiPushClient.a is called with the context and two empty
                // strings.
                MiPushClient.a(context, "", "");
            }
        } else if ("set-alias".equals(command)) {
            if (message.c() == 0L) {
                mAlias = cmdArg1;
                log = context.getString(R.string.set_alias_success, mAlias);
            } else {
                // On a failed set-alias, MiPushClient.b is called with the alias from an earlier
                // success, which is still null if none succeeded in this instance.
                MiPushClient.b(context, mAlias, null);
                log = context.getString(R.string.set_alias_fail, message.d());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.c() == 0L) {
                mAlias = cmdArg1;
                log = context.getString(R.string.unset_alias_success, mAlias);
            } else {
                log = context.getString(R.string.unset_alias_fail, message.d());
            }
        } else if ("set-account".equals(command)) {
            if (message.c() == 0L) {
                mAccount = cmdArg1;
                log = context.getString(R.string.set_account_success, mAccount);
            } else {
                log = context.getString(R.string.set_account_fail, message.d());
            }
        } else if ("unset-account".equals(command)) {
            if (message.c() == 0L) {
                mAccount = cmdArg1;
                log = context.getString(R.string.unset_account_success, mAccount);
            } else {
                log = context.getString(R.string.unset_account_fail, message.d());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.c() == 0L) {
                mTopic = cmdArg1;
                log = context.getString(R.string.subscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.subscribe_topic_fail, message.d());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.c() == 0L) {
                mTopic = cmdArg1;
                log = context.getString(R.string.unsubscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.unsubscribe_topic_fail, message.d());
            }
        } else if ("accept-time".equals(command)) {
            if (message.c() == 0L) {
                // accept-time is the only command that uses two arguments. For example, ["08:00",
                // "22:00"] become the start and end values in the success string.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
            } else {
                log = context.getString(R.string.set_accept_time_fail, message.d());
            }
        } else {
            // Any command not matched above logs d() unchanged.
            log = message.d();
        }
        // Every result, success or failure, is logged at debug level with the current timestamp in
        // front.
        LogUtils.debug(TAG, getSimpleDate() + " " + log);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.a();
        List<String> arguments = message.b();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            if (message.c() == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.register_success);
            } else {
                log = context.getString(R.string.register_fail);
            }
        } else {
            log = message.d();
        }
        LogUtils.debug(TAG, "onReceiveRegisterResult() " + getSimpleDate() + " " + log);
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
    }
}
