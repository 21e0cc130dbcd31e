/*
 * Reads every stored User row off the UI thread and hands the list to the given Handler in a
 * message with what 4097 and the list in obj. A cancel() before the query skips it, and a cancel()
 * during the query stops delivery, because the flag is checked again before posting.
 */
package com.dallalix.teldatro.db;

import android.os.Handler;
import android.os.Message;

import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.xutils.exception.DbException;

import java.util.List;

public class UserDbLoadThread extends Thread
{
    private String TAG = UserDbLoadThread.class.getSimpleName();
    
    private Handler handler;
    
    /**
     * volatile so a cancel() made from another thread is seen by run() without locking.
     */
    private volatile boolean cancelled = false;
    
    public UserDbLoadThread(Handler mHandler)
    {
        handler = mHandler;
    }
    
    public void cancel()
    {
        this.cancelled = true;
    }
    
    @Override
    public void run()
    {
        super.run();
        try
        {
            if (!cancelled)
            {
                LogUtils.debug(TAG, "start from Db select user");
                List<User> dbFindList = BaseActivity.dbManager.findAll(User.class);
                LogUtils.debug(TAG, "find success");
                if (!cancelled)
                {
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = dbFindList;
                    handler.sendMessage(message);
                }
            }
        }
        catch (DbException e)
        {
            // On a database error nothing is posted, so the handler gets no reply at all.
            e.printStackTrace();
        }
    }
}
