package com.dallalix.teldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.model.db.UserPassWordData;
import com.dallalix.teldatro.ui.HomeActivity;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.teldatro.framework.db.query.DbSelector;
import com.teldatro.framework.widgets.XEditText;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account jobs J2 to J9, each driven from its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class AccountJobsTest {

    /** Runs the main looper (and the network answers) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static void type(Activity screen, int id, String text) {
        ((XEditText) screen.findViewById(id)).getXEditText().setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static UserPassWordData savedAccount(String account) throws Exception {
        for (Object o : BaseActivity.appDb.findAll(DbSelector.from(UserPassWordData.class))) {
            if (account.equals(((UserPassWordData) o).getUser())) {
                return (UserPassWordData) o;
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        return ((XEditText) screen.findViewById(id)).getXEditTextContent();
    }

    // J2: an empty field sends nothing, a wrong password shows the server's message, the right one
    // opens Home and saves the account, which the next start offers and which can be deleted
    @Test
    public void loginSavesTheAccountOfferedNextTime() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "bob@example.com");
        login.findViewById(R.id.login_btn_login).performClick();
        assertNull(AppStart.next(300));
        assertNull(toast());

        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(() -> toast() != null);
        assertEquals(login.getString(R.string.login_failed_username_password_error), toast());

        Activity home = AppStart.login(login, "bob@example.com", "bob123");
        assertTrue(home instanceof HomeActivity);
        assertEquals("bob", FileCookieStore.getInstance(home).loadUser(home).getUserName());
        assertEquals("bob123", savedAccount("bob@example.com").getPassWord());

        // the next start fills in the last account; the saved list offers it and deletes it
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("bob@example.com", text(again, R.id.login_email));
        assertEquals("bob123", text(again, R.id.login_password));
        again.findViewById(R.id.login_email_history).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.pop_window_user_list);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("bob@example.com".equals(((UserPassWordData) list.getAdapter().getItem(i)).getUser())) {
                position = i;
            }
        }
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.item_user_spinner_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickText(confirm.getWindow().getDecorView(), again.getString(R.string.commit));
        assertNull(savedAccount("bob@example.com"));
        assertEquals("", text(again, R.id.login_email));
    }

    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
