/*
 * Robolectric tests for the refusals and side rules behind the account flows: audit states at
 * login, code checks, verified phones, password-reset and registration refusals, and members of
 * uncertified enterprises. They reuse the AccountJobsTest helpers and the server in
 * AppStart.server, and they inspect dialogs and snackbars by searching the view tree for a given
 * text with shows and dialogShowing.
 */
package com.dallalix.teldatro;

import static com.dallalix.teldatro.AccountJobsTest.pause;
import static com.dallalix.teldatro.AccountJobsTest.sentCode;
import static com.dallalix.teldatro.AccountJobsTest.toast;
import static com.dallalix.teldatro.AccountJobsTest.type;
import static com.dallalix.teldatro.AccountJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.ui.ChooseUserTypeActivity;
import com.dallalix.teldatro.ui.DemonstrationActivity;
import com.dallalix.teldatro.ui.FindPwdActivity;
import com.dallalix.teldatro.ui.FindPwdCodeActivity;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.RegisterActivity;
import com.dallalix.teldatro.ui.ReportActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class AccountRulesTest {

    /** Whether a text view under the view shows the text (snackbars, dialogs). */
    static boolean shows(View view, String text) {
        // A matching but hidden text view returns false, and the search then goes on through the
        // other children, so a visible copy elsewhere still counts.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Dialog dialogShowing(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives the latest dialog only when it is still showing and contains the text; otherwise
        // null, which the waits poll on.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text) ? dialog : null;
    }

    // a registration waiting for approval only says so; one turned down offers the register page
    // again for that user
    @Test
    public void loginAuditAnswersShowTheirDialogs() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // AppStart.login gives null here because the account waiting for approval does not reach
        // Home; a dialog explains why instead.
        assertNull(AppStart.login(login, "dan@example.com", "dan123"));
        assertTrue(dialogShowing(login.getString(R.string.message_register_audit)) != null);

        assertNull(AppStart.login(login, "eve@example.com", "eve123"));
        Dialog dialog = dialogShowing(login.getString(R.string.unfortunately_audit_failure_re_apply));
        // Confirming the refusal dialog opens the web page for reapplying.
        AccountJobsTest.clickText(dialog.getWindow().getDecorView(), login.getString(R.string.commit));
        Activity page = AppStart.next(5000);
        assertTrue(page instanceof ReportActivity);
        // The page is opened with type 2 in "WEBVIEW_TYPE" and the refused user's id, 85 in the
        // server's state, in "INTENT_ID_TAG".
        assertEquals(2, page.getIntent().getIntExtra("WEBVIEW_TYPE", 0));
        assertEquals(85, page.getIntent().getIntExtra("INTENT_ID_TAG", 0));
    }

    // a wrong code is refused; a phone already verified skips the code and moves on by itself
    @Test
    public void demoCodeRulesAndVerifiedPhoneJumpsAhead() throws Exception {
        Activity demo = Robolectric.buildActivity(DemonstrationActivity.class).setup().get();
        pause();
        type(demo, R.id.demonstration_mobile_edt, "13900000010");
        demo.findViewById(R.id.demonstration_validate_code_get_btn).performClick();
        waitFor(() -> sentCode("13900000010") != null);
        String code = sentCode("13900000010");
        pause();
        // The wrong code always differs from the sent one: when "000000" was sent, "111111" is
        // typed, and any other code gets "000000".
        type(demo, R.id.demonstration_validate_code_edt, code.equals("000000") ? "111111" : "000000");
        demo.findViewById(R.id.demonstration_btn_login).performClick();
        waitFor(() -> demo.getString(R.string.verification_code_input_error).equals(toast()));
        // A wrong attempt leaves the stored code unchanged, so the right code still works
        // afterwards.
        assertEquals(code, sentCode("13900000010"));
        pause();
        type(demo, R.id.demonstration_validate_code_edt, code);
        demo.findViewById(R.id.demonstration_btn_login).performClick();
        assertTrue(AppStart.next(5000) instanceof ChooseUserTypeActivity);

        Activity again = Robolectric.buildActivity(DemonstrationActivity.class).setup().get();
        pause();
        type(again, R.id.demonstration_mobile_edt, "13900000010");
        again.findViewById(R.id.demonstration_validate_code_get_btn).performClick();
        waitFor(() -> dialogShowing(again.getString(R.string.message_reminder)) != null);
        // For a phone that is already verified, no code is sent; the dialog appears instead.
        assertNull(sentCode("13900000010"));
        // Six seconds of looper time let the screen's delayed step run, and it moves on to the
        // type choice by itself.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(AppStart.next(1000) instanceof ChooseUserTypeActivity);
        assertTrue(again.isFinishing());
    }

    // an unknown account, an account without a phone, and a wrong code each stop with their
    // message, and the password stays
    @Test
    public void findPasswordRefusals() throws Exception {
        Activity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.findpwd_edit, "nobody");
        find.findViewById(R.id.findpwd_btn).performClick();
        // The refusals show in the screen's own views, such as a snackbar, and not as toasts, so
        // the whole window is searched.
        waitFor(() -> shows(find.getWindow().getDecorView(), find.getString(R.string.user_not_found_check_input)));
        type(find, R.id.findpwd_edit, "ivy");
        find.findViewById(R.id.findpwd_btn).performClick();
        // The account exists but has no phone, so no code can be sent.
        waitFor(() -> shows(find.getWindow().getDecorView(), find.getString(R.string.account_not_bound_phone_number)));

        // by phone number
        type(find, R.id.findpwd_edit, "13800000002");
        find.findViewById(R.id.findpwd_btn).performClick();
        Activity code = AppStart.next(5000);
        assertTrue(code instanceof FindPwdCodeActivity);
        waitFor(() -> sentCode("13800000002") != null);
        String sent = sentCode("13800000002");
        // The same wrong-code choice as in the demo test: "111111" only when "000000" was sent.
        type(code, R.id.find_code_validate_code_edt, sent.equals("000000") ? "111111" : "000000");
        type(code, R.id.find_code_passwd_edt, "bob999");
        type(code, R.id.find_code_retry_passwd_edt, "bob999");
        code.findViewById(R.id.find_code_btn_login).performClick();
        waitFor(() -> shows(code.getWindow().getDecorView(), code.getString(R.string.verification_code_error)));
        // The screen stays open after the refusal, and the server keeps the old password.
        assertFalse(code.isFinishing());
        assertEquals("bob123", AppStart.server.findUser("userName", "bob").get("password").getAsString());
    }

    // passwords that differ send nothing; a phone already registered is refused by the server
    @Test
    public void registerRefusals() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        pause();
        type(register, R.id.register_mobile_edt, "13800000001");
        register.findViewById(R.id.register_validate_code_get_btn).performClick();
        waitFor(() -> sentCode("13800000001") != null);
        type(register, R.id.register_validate_code_edt, sentCode("13800000001"));
        type(register, R.id.register_name_edt, "alice2");
        type(register, R.id.register_passwd_edt, "alice456");
        type(register, R.id.register_retry_passwd_edt, "alice457");
        pause();
        ShadowToast.reset();
        register.findViewById(R.id.register_btn_login).performClick();
        // The mismatch toast is read right after the click, without waiting, because the check
        // happens on the screen before any request.
        assertEquals("两次密码输入不一致", toast());
        // The code requested earlier is still on record on the server.
        assertTrue(sentCode("13800000001") != null);

        type(register, R.id.register_retry_passwd_edt, "alice456");
        pause();
        register.findViewById(R.id.register_btn_login).performClick();
        // All local checks pass, and the server refuses the phone because another account already
        // has it.
        waitFor(() -> register.getString(R.string.phone_number_has_been_registered).equals(toast()));
        // Neither a user nor a new screen results from the refusal.
        assertNull(AppStart.server.findUser("userName", "alice2"));
        assertEquals(null, AppStart.next(200));
    }

    // anyone else of an uncertified enterprise is held at a dialog naming the enterprise's phone
    @Test
    public void uncertifiedEnterpriseMemberIsHeldAtADialog() throws Exception {
        Activity home = AppStart.signIn("nora", "nora123");
        // The expected dialog text is the string resource followed by the enterprise's phone
        // number.
        String message = home.getString(R.string.message_not_certified_nosupper) + "02100000084";
        waitFor(() -> dialogShowing(message) != null);
        AppStart.quiet();
        AccountJobsTest.clearStarted();
        // The dialog's change-account button is the way out, and it logs out to Login.
        AccountJobsTest.clickText(dialogShowing(message).getWindow().getDecorView(), home.getString(R.string.login_change_account));
        assertTrue(AppStart.next(5000) instanceof LoginActivity);
        assertNull(FileCookieStore.getInstance(home).loadUser(home));
    }
}
