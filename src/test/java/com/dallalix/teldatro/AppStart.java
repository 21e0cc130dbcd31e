package com.dallalix.teldatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dallalix.teldatro.ui.GuidePageActivity;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.SplashActivity;
import com.teldatro.framework.cache.CacheStore;
import com.teldatro.framework.widgets.XEditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.BackendServer;

/**
 * The start: the backend stand-in on a free port, then the app under Robolectric pointed at it
 * through its server setting, the launcher screen opened as the system would, and the screens that
 * follow printed, the last saved as a PNG (-Dshot=...). A new install leaves the guide with its
 * button; with -Daccount= and -Dpassword= it logs in on the login screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    static BackendServer server;

    /** The app as installed on a phone whose server setting names the stand-in (started once). */
    public static class StartApplication extends BaseApplication {
        @Override
        protected void initHook() {
            // each test is a new process: the app's static state starts as a new process has it
            reset(com.dallalix.teldatro.ui.base.BaseActivity.class, "appDb");
            reset(com.dallalix.teldatro.ui.base.BaseActivity.class, "dbManager");
            reset(com.dallalix.teldatro.ui.base.BaseFragment.class, "database");
            reset(com.dallalix.teldatro.config.FileCookieStore.class, "instance");
            reset(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
            reset(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
            reset(com.teldatro.framework.util.KeyboardUtils.class, "lastClickTime");
            com.dallalix.teldatro.ui.VideoPlayActivity.playMode = com.dallalix.teldatro.ui.VideoPlayActivity.MODE_LIVE;
            sVersionCode = 0;
            sInitialized = false;
            ActivityStack.getInstance().clearAll();
            // nor does the last test's work on its way: its calls and its delayed jobs
            com.caoustc.okhttplib.a.m.a();
            rx.schedulers.Schedulers.shutdown();
            rx.schedulers.Schedulers.start();
            try {
                if (server == null) {
                    server = new BackendServer(0, new File("stubs/server/seed.json"));
                    server.start(5000, true);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            CacheStore.get(this, "TeldatroCache").put("BaseUrlKey", "127.0.0.1:" + server.getListeningPort());
        }
    }

    private static void reset(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType() == long.class ? (Object) 0L : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and so the app's answers from the network) until a screen is started. */
    public static Activity next(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // a system screen (a permission prompt) is not the app's: the next screen is
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (intent != null) {
                return Robolectric.buildActivity(loadClass(intent), intent).setup().get();
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper until the app's calls on their way are answered, as a user waits for a screen. */
    public static void quiet() throws Exception {
        java.lang.reflect.Field field = com.caoustc.okhttplib.a.f_2.class.getDeclaredField("calls");
        field.setAccessible(true);
        java.util.List<?> calls = (java.util.List<?>) field.get(com.caoustc.okhttplib.a.f_2.a());
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() < start + 10000) {
            // frames are drawn too: a page laid out late makes its own calls
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            synchronized (com.caoustc.okhttplib.a.f_2.a()) {
                if (calls.isEmpty() && System.currentTimeMillis() > start + 500) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    /** Types the account and password on the login screen and taps login; returns the next screen. */
    public static Activity login(Activity loginScreen, String account, String password) throws InterruptedException {
        ((XEditText) loginScreen.findViewById(R.id.login_email)).getXEditText().setText(account);
        ((XEditText) loginScreen.findViewById(R.id.login_password)).getXEditText().setText(password);
        loginScreen.findViewById(R.id.login_btn_login).performClick();
        return next(10000);
    }

    /** The list's row at the position as the list shows it: scrolled into sight and laid out. */
    public static View shownRow(android.widget.AbsListView list, int position) {
        ShadowLooper.idleMainLooper();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger's tap on the list's row at the position, as the list shows it. */
    public static boolean tapRow(android.widget.AbsListView list, int position) {
        return list.performItemClick(shownRow(list, position), position, list.getItemIdAtPosition(position));
    }

    /** A seed user signed in through the login screen, as the jobs' tests begin; returns Home. */
    public static Activity signIn(String account, String password) throws InterruptedException {
        org.robolectric.android.controller.ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity home = login(loginScreen.get(), account, password);
        // the login screen stops once the next screen covers it, as on a phone
        loginScreen.pause().stop();
        return home;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity screen = next(5000);
        if (screen instanceof GuidePageActivity) {
            // a new install: the user leaves the guide with its button
            System.out.println("Screen shown: " + screen.getClass().getName());
            screen.findViewById(R.id.guide_page_vertical_ready_go).performClick();
            screen = next(5000);
        }
        String account = System.getProperty("account");
        if (screen instanceof LoginActivity && account != null) {
            Activity home = login(screen, account, System.getProperty("password", ""));
            screen = home != null ? home : screen;
        }
        System.out.println("Screen shown: " + (screen == null ? "none" : screen.getClass().getName()));
        if (screen != null) {
            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "target/start.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
