/*
 * Static actions for a page shown in a WebView, each taking the view and acting on the Activity
 * that hosts it. Every method except delayJsCallBack returns at once when the view's context is
 * not an Activity. The others finish that Activity, hide the soft keyboard, or post a TypedName
 * event on the default EventBus for its subscribers.
 */
package com.dallalix.teldatro.webview;

import android.app.Activity;
import android.webkit.WebView;

import cn.a.a.d_2;

import com.dallalix.teldatro.holder.TypedName;
import com.teldatro.framework.util.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;

public class WebViewBridge
{

    /**
     * @param canClose 是否关闭当前界面
     *
     */
    public static void goBack( WebView view, boolean canClose )
    {

        if( !(view.getContext() instanceof Activity))
        {
            return;
        }

        if( canClose )
        {
            ((Activity)view.getContext( )).finish( );
        }

        // The keyboard is hidden even after finish(), because finish only schedules the close.
        KeyboardUtils.hideSoftInput(view.getContext( ), view);

    }

    public static void closeCurrentInterface(WebView view){
        if( !(view.getContext() instanceof Activity))
        {
            return;
        }

        EventBus.getDefault().post(new TypedName(2));

    }

    public static void loadSuccess_webview(WebView view){
        if( !(view.getContext() instanceof Activity))
        {
            return;
        }

        EventBus.getDefault().post(new TypedName(0));

    }

    public static void getDeviceCode(WebView view){
        if( !(view.getContext() instanceof Activity))
        {
            return;
        }

        EventBus.getDefault().post(new TypedName(1));

    }

    public static void goto_login(WebView view,String info){
        if( !(view.getContext() instanceof Activity))
        {
            return;
        }
        ((Activity)view.getContext( )).finish( );
        KeyboardUtils.hideSoftInput(view.getContext( ), view);
        EventBus.getDefault().post(new TypedName(2,info));
    }

    public static void delayJsCallBack(WebView view, int time, final String backMsg, final d_2 jsCallback){

        // time is in seconds and is multiplied in int arithmetic, e.g. 3 becomes 3000 ms; values
        // over 2147483 overflow. An a_2 thrown by the callback is printed and not rethrown.
        ThreadUtils.postToMainDelayed(time * 1000, new Runnable() {
            @Override
            public void run() {
                try {
                    jsCallback.a(new Object[]{backMsg});
                } catch (d_2.a_2 e) {
                    e.printStackTrace();
                }
            }
        });
    }




}
