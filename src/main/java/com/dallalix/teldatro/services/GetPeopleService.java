/*
 * Service that fetches the deal-user list once when it is created, using the token of the stored
 * user. If no user is stored, it stops at once. On a new thread it gives each user a sort letter
 * from the pinyin initial of its name, sorts the list and replaces every stored User row with it,
 * then stops itself. A status code other than 24577 makes the worker thread wait five seconds and
 * fetch again. A request failure also refetches after five seconds, and no shown code limits these
 * retries.
 */
package com.dallalix.teldatro.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.PinyinComparator;
import com.dallalix.teldatro.color.FavorShopComparator;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.xutils.DbManager;

import java.util.Collections;
import java.util.List;

public class GetPeopleService extends Service {

    private String TAG = GetPeopleService.class.getSimpleName();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {

        LogUtils.debug(TAG, "get people service is runing");
        super.onCreate();

        // The fetch runs from onCreate, so it starts only when the service instance is created.
        fetchPeople();

    }

    private void fetchPeople() {
        n params = new n();
        User user = FileCookieStore.getInstance(getBaseContext()).loadUser(getBaseContext());
        // With no stored user there is no token to send, so the service stops without a request.
        if (user != null) {
            params.a("token", user.getToken());

            LogUtils.debug(TAG, "start get people");
            m.b("getDealUsers.action", params, new c_2() {

                @Override
                public void onSuccess(Object obj) {
                    // The success callback's object is cast to String, which holds the response
                    // body to parse.
                    parseResponse((String) obj);
                }

                public void parseResponse(final String result) {

                    // Parsing, sorting and database writes run on a new thread, not on the thread
                    // that delivered the callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse<User> responseData = ResponseParser.getInstance().parseUserList(result);

                            // Only status code 24577 leads to storing the list. Any other code
                            // goes to the retry branch below.
                            if (responseData.getStatusCode() == 24577) {
                                try {
                                    List<User> employeeList = responseData.getResponseEntity().getList();

                                    // If the list is empty, nothing is stored and the service
                                    // stops.
                                    if (!CollectionUtils.isEmpty(employeeList)) {
                                        LogUtils.debug(TAG, "start add  sortLetter");
                                        for (User item : employeeList) {

                                            if (item != null) {

                                                // The show name is preferred, and the user name is
                                                // used when it is empty. A user with no name at
                                                // all is grouped under "#".
                                                String initString = !StringUtils.isEmpty((CharSequence) item.getShowName()) ? item.getShowName() : item.getUserName();

                                                String initialString = "#";
                                                if (!StringUtils.isEmpty((CharSequence) initString)) {
                                                    // Only the first character of the name is passed to
                                                    // getPinyinInitial.
                                                    initString = initString.substring(0, 1);

                                                    initialString = FavorShopComparator.getPinyinInitial(initString);
                                                }

                                                // Any initial outside A to Z, such as a digit or a
                                                // symbol, is grouped under "#".
                                                if (initialString.matches("[A-Z]")) {
                                                    item.setSortLetter(initialString);
                                                } else {
                                                    item.setSortLetter("#");
                                                }

                                            } else {
                                                // A null entry ends the worker: the list is not
                                                // sorted or saved, the service is not stopped, and
                                                // no retry is scheduled.
                                                return;
                                            }

                                        }

                                        LogUtils.debug(TAG, "end sort");

                                        //排序
                                        PinyinComparator mPinyinComparator = new PinyinComparator();
                                        // Sorting happens before the save, so the rows are stored
                                        // in the order set by PinyinComparator.
                                        Collections.sort(employeeList, mPinyinComparator);

                                        LogUtils.debug(TAG, "get success" + employeeList.size());

                                        DbManager dbManager = BaseActivity.dbManager;
                                        // Every stored User row is deleted before the new list is
                                        // saved, so the table ends up holding only this list. If
                                        // saveAll throws after the delete, the catch below runs
                                        // and the service keeps running.
                                        dbManager.delete(User.class);
                                        dbManager.saveAll(employeeList);

                                        // With a non-empty list, the service stops after the list has been stored.
                                        GetPeopleService.this.stopSelf();
                                    } else {
                                        GetPeopleService.this.stopSelf();
                                    }

                                } catch (Exception e) {

                                    // An exception is only logged, and the service is neither
                                    // stopped nor retried.
                                    e.printStackTrace();
                                    LogUtils.debug(TAG, e.toString());
                                }
                            } else {
                                try {
                                    // Sleeps on the worker thread, then fetches again from that
                                    // thread. If the sleep is interrupted, the retry is skipped.
                                    Thread.sleep(5000);
                                    fetchPeople();
                                } catch (InterruptedException pE) {
                                    pE.printStackTrace();
                                }

                            }
                        }
                    }).start();
                }

                @Override
                public void onFailure(int failureCode, String msg) {
                    LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
                    // A Handler created with no arguments uses the looper of the calling thread,
                    // so this retry needs onFailure to run on a thread that has one. It then
                    // refetches after five seconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchPeople();
                        }
                    }, 5000);
                }
            });

        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        LogUtils.debug(TAG, " GetPeopleservice is destroied");
    }
}
