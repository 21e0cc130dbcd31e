/*
 * Robolectric tests that drive each account flow through the real screens against the local server
 * in AppStart.server, from login, demo login, password reset and registration to password change,
 * certificate upload, presence, forced logout and server switching. Each test clicks or types into
 * views, then either follows the next screen the app opens through AppStart.next or polls with
 * waitFor until a toast, a dialog or the server's JSON state shows the outcome. Verification codes
 * are read straight from the server's "valCodes" state with sentCode instead of from a phone. The
 * static helpers here are shared with AccountRulesTest, and pause must come before taps that the
 * screens rate-limit.
 */
package com.dallalix.teldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.model.db.UserPassWordData;
import com.dallalix.teldatro.api.ServerConfig;
import com.dallalix.teldatro.ui.ChangeServerActivity;
import com.dallalix.teldatro.ui.ChangeServerHistoryActivity;
import com.dallalix.teldatro.ui.ChooseUserTypeActivity;
import com.dallalix.teldatro.ui.DemonstrationActivity;
import com.dallalix.teldatro.ui.EnterpriseCertificationActivity;
import com.dallalix.teldatro.ui.FindPwdActivity;
import com.dallalix.teldatro.ui.FindPwdCodeActivity;
import com.dallalix.teldatro.ui.HomeActivity;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.ModifyPwdActivity;
import com.dallalix.teldatro.ui.RegisterActivity;
import com.dallalix.teldatro.ui.ReportActivity;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.teldatro.framework.cache.CacheStore;
import com.teldatro.framework.db.query.DbSelector;
import com.teldatro.framework.util.PreferenceUtil;
import com.teldatro.framework.widgets.XEditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

/** The account jobs, each driven from its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class AccountJobsTest {

    /** Runs the main looper (and the network answers) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time is the limit; each round runs 50 ms of looper time and then
        // sleeps 20 ms so network threads can answer, which gives a few hundred polls before the
        // assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once without advancing the looper.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper delivers the callbacks that the network threads have posted
            // back to the UI thread; without it a condition that depends on a toast or a new
            // screen could never become true.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * XEditText wraps an inner edit field, and the text is set on that inner field because it is
     * what the screens read back through getXEditTextContent.
     */
    static void type(Activity screen, int id, String text) {
        ((XEditText) screen.findViewById(id)).getXEditText().setText(text);
    }

    /** The text of the latest toast, plain or in ToastHelper's own view. */
    static String toast() {
        // ToastHelper-style toasts carry a custom view with R.id.toast_message, and their text
        // lives in that view rather than in the toast's own text.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null && toast.getView().findViewById(R.id.toast_message) != null) {
            return ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
        }
        // Falls back to the plain toast text. loginSavesTheAccountOfferedNextTime relies on this
        // being null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A finger's tap: down and up on the view (for views that act on touches). */
    static void tap(View view) {
        // Both events use down and event time 0 at point (1, 1) with no meta state, so the view
        // sees a press and a release at the same spot, the sequence a touch listener treats as a
        // tap; performClick would bypass such a listener.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Lets the clock run past the screens' guards against quick repeated taps. */
    static void pause() throws InterruptedException {
        // 2100 ms of real time plus 2100 ms of looper time, so a guard measured on either clock
        // has passed its window before the next tap.
        Thread.sleep(2100);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
    }

    /** The code the stand-in last "sent" to the phone. */
    static String sentCode(String phone) {
        // The server keeps the last code per phone number under "valCodes". A missing key gives
        // null, which the waits poll for until the code has been requested.
        JsonObject codes = AppStart.server.state.getAsJsonObject("valCodes");
        return codes.has(phone) ? codes.get(phone).getAsString() : null;
    }

    // the code sent to the phone is the one accepted; the chosen type logs in a demo user
    @Test
    public void demoLoginWithThePhoneCodeOpensHomeAsTheChosenType() throws Exception {
        // setup() takes the activity through create, start and resume, so its buttons are wired
        // before they are clicked.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_demonstration).performClick();
        Activity demo = AppStart.next(5000);
        assertTrue(demo instanceof DemonstrationActivity);
        pause();
        type(demo, R.id.demonstration_mobile_edt, "13900000004");
        demo.findViewById(R.id.demonstration_validate_code_get_btn).performClick();
        // The toast confirms that the server has answered the code request, so the code read at
        // the next step exists.
        waitFor(() -> demo.getString(R.string.code_sent_successfully_please_check).equals(toast()));
        pause();
        // The code the server stored is typed back, which is the only code it accepts.
        type(demo, R.id.demonstration_validate_code_edt, sentCode("13900000004"));
        demo.findViewById(R.id.demonstration_btn_login).performClick();
        Activity choose = AppStart.next(5000);
        assertTrue(choose instanceof ChooseUserTypeActivity);
        pause();
        // The manager cell reacts to touches, so it is tapped with touch events instead of
        // performClick.
        tap(choose.findViewById(R.id.choose_usertype_manager));
        Activity home = AppStart.next(5000);
        assertTrue(home instanceof HomeActivity);
        // The demo user's name shows which type was chosen: the manager cell logs in
        // "demo-manager".
        assertEquals("demo-manager", FileCookieStore.getInstance(home).loadUser(home).getUserName());
    }

    // the account's phone gets a code; with it a new password replaces the old one
    @Test
    public void forgottenPasswordIsReplacedWithThePhoneCode() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgetpwd).performClick();
        Activity find = AppStart.next(5000);
        assertTrue(find instanceof FindPwdActivity);
        // The account is looked up by user name, and the server sends the code to the phone bound
        // to that account.
        type(find, R.id.findpwd_edit, "gina");
        find.findViewById(R.id.findpwd_btn).performClick();
        Activity code = AppStart.next(5000);
        assertTrue(code instanceof FindPwdCodeActivity);
        // The code screen asks for the code by itself as it opens; the wait covers that request
        // before the code is typed.
        waitFor(() -> sentCode("13800000007") != null);
        type(code, R.id.find_code_validate_code_edt, sentCode("13800000007"));
        type(code, R.id.find_code_passwd_edt, "gina456");
        type(code, R.id.find_code_retry_passwd_edt, "gina456");
        code.findViewById(R.id.find_code_btn_login).performClick();
        // Both screens of the flow finish together once the new password is accepted.
        waitFor(() -> code.isFinishing() && find.isFinishing());

        // The old password is refused with the usual login error toast, and the new one opens
        // Home.
        assertNull(AppStart.login(login, "gina", "gina123"));
        assertEquals(login.getString(R.string.login_failed_username_password_error), toast());
        assertTrue(AppStart.login(login, "gina", "gina456") instanceof HomeActivity);
    }

    // registering by phone signs the new user in, who can log in later
    @Test
    public void registeredUserCanLogIn() throws Exception {
        // no screen opens RegisterActivity (Login's register button opens the web page below)
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Waits out the repeat-tap guard before the first click on the code button.
        pause();
        type(register, R.id.register_mobile_edt, "13900000006");
        register.findViewById(R.id.register_validate_code_get_btn).performClick();
        waitFor(() -> sentCode("13900000006") != null);
        type(register, R.id.register_validate_code_edt, sentCode("13900000006"));
        type(register, R.id.register_name_edt, "alice");
        type(register, R.id.register_passwd_edt, "kate123");
        type(register, R.id.register_retry_passwd_edt, "kate123");
        // A pause before the submit click avoids the guard still counting the earlier code-button
        // tap.
        pause();
        // a taken name is refused, and the same code then registers another
        register.findViewById(R.id.register_btn_login).performClick();
        // The exact text of the plain toast is compared here, so the refusal must come from the
        // server's answer.
        waitFor(() -> register.getString(R.string.username_has_been_registered).equals(ShadowToast.getTextOfLatestToast()));
        // Only the name changes; the code typed earlier is reused for the second attempt.
        type(register, R.id.register_name_edt, "kate");
        pause();
        register.findViewById(R.id.register_btn_login).performClick();
        Activity home = AppStart.next(5000);
        assertTrue(home instanceof HomeActivity);
        assertEquals("kate", FileCookieStore.getInstance(home).loadUser(home).getUserName());
        // Clears the screens Home started, so AppStart.signIn sees only the screens of its own
        // login.
        clearStarted();
        assertTrue(AppStart.signIn("kate", "kate123") instanceof HomeActivity);
    }

    // Login's register button opens the server's register page; what the page registers, the
    // login screen takes back and logs in
    @Test
    public void webRegisterPageHandsTheAccountToLogin() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_register).performClick();
        Activity page = AppStart.next(5000);
        assertTrue(page instanceof ReportActivity);
        ViewGroup web = page.findViewById(R.id.web_webview);
        WebView webView = null;
        // The WebView is found among the children of R.id.web_webview; the last WebView child
        // wins, and webView stays null when there is none.
        for (int i = 0; i < web.getChildCount(); i++) {
            if (web.getChildAt(i) instanceof WebView) {
                webView = (WebView) web.getChildAt(i);
            }
        }
        String url = shadowOf(webView).getLastLoadedUrl();
        // The register page URL is the server's root at its listening port plus
        // /webview/register/index.html, so the page is served by the same local server.
        assertEquals("http://127.0.0.1:" + AppStart.server.getListeningPort() + "/webview/register/index.html", url);
        // Fetching the page checks that it really calls the phoneRegister action that the script
        // steps below reproduce.
        assertTrue(http(url, null).contains("phoneRegister"));

        // what the page's script does: a code to the phone, the registration, then the bridge
        String root = "http://127.0.0.1:" + AppStart.server.getListeningPort() + "/service/";
        // These requests do over HTTP what the page's script would do in a browser: request a
        // code, then register with it.
        http(root + "sendValidateCode.action", "phone=13900000007");
        assertTrue(http(root + "phoneRegister.action", "phone=13900000007&valCode=" + sentCode("13900000007")
                + "&username=liam&password=liam123").contains("\"ok\""));
        Object bridge = shadowOf(webView).getJavascriptInterface("WebViewBridge");
        // The bridge object is the one the screen registered under "WebViewBridge"; reflection
        // calls goto_login as the page's script would, and setAccessible lets the call through
        // even if the class or method is not public.
        java.lang.reflect.Method gotoLogin = bridge.getClass().getDeclaredMethod("goto_login", String.class);
        gotoLogin.setAccessible(true);
        gotoLogin.invoke(bridge, "13900000007");
        waitFor(page::isFinishing);
        // The phone passed to the bridge ends up in the login screen's account field.
        assertEquals("13900000007", text(login, R.id.login_email));
        type(login, R.id.login_password, "liam123");
        login.findViewById(R.id.login_btn_login).performClick();
        // The login request gets ten seconds, longer than the screen changes, because it goes out
        // over the network.
        assertTrue(AppStart.next(10000) instanceof HomeActivity);
    }

    // from the Mine tab; the old password must match, the new one logs in next time
    @Test
    public void changedPasswordLogsInNextTime() throws Exception {
        // Clearing the screens Home starts keeps them out of the later AppStart.next checks.
        Activity home = AppStart.signIn("hank", "hank123");
        clearStarted();
        // the Mine tab (the tab bar's buttons are Home's own job)
        ((RadioGroup) home.findViewById(R.id.home_tab_group)).check(R.id.home_tab_mine);
        AppStart.quiet();
        // The change-password entry sits inside a scrollable settings list, so it is scrolled into
        // view first and its first child is clicked.
        MineTabTest.scrollTo(((ViewGroup) home.findViewById(R.id.mine_settingbtn_modifypwd)).getChildAt(0)).performClick();
        Activity modify = AppStart.next(5000);
        assertTrue(modify instanceof ModifyPwdActivity);
        type(modify, R.id.modify_old_pwd, "wrong12");
        type(modify, R.id.modify_new_pwd, "hank456");
        type(modify, R.id.modify_new_retry_pwd, "hank456");
        modify.findViewById(R.id.modify_btn_submit).performClick();
        // A wrong old password leaves the screen open with this toast, so the same screen is
        // reused for the right attempt.
        waitFor(() -> modify.getString(R.string.original_password_error).equals(toast()));

        type(modify, R.id.modify_old_pwd, "hank123");
        modify.findViewById(R.id.modify_btn_submit).performClick();
        // A successful change logs the user out and opens Login with the name kept and the
        // password field emptied.
        Activity login = AppStart.next(5000);
        assertTrue(login instanceof LoginActivity);
        assertNull(FileCookieStore.getInstance(login).loadUser(login));
        assertEquals("hank", text(login, R.id.login_email));
        assertEquals("", text(login, R.id.login_password));
        // The old password is refused afterwards and the new one logs in.
        assertNull(AppStart.login(login, "hank", "hank123"));
        assertTrue(AppStart.login(login, "hank", "hank456") instanceof HomeActivity);
    }

    // an uncertified enterprise's super user lands on the certification screen after login;
    // the picked certificate is uploaded, which logs the user out with the news
    @Test
    public void uncertifiedEnterpriseAdminUploadsCertificates() throws Exception {
        // An e-mail address works as the login name here.
        Activity home = AppStart.signIn("carol@example.com", "carol123");
        assertTrue(home instanceof HomeActivity);
        // Home may open other screens first; the loop skips them until the certification screen
        // appears, and a null from a timeout ends it so that assertNotNull fails.
        Activity gate = AppStart.next(15000);
        while (gate != null && !(gate instanceof EnterpriseCertificationActivity)) {
            gate = AppStart.next(15000);
        }
        assertNotNull(gate);
        // The screen receives the enterprise's id in the "ENTERPRISEID" extra, and the server's
        // state has 84 for this user.
        assertEquals(84, gate.getIntent().getIntExtra("ENTERPRISEID", 0));
        // Back does not leave the certification screen, so the user cannot skip it.
        gate.onBackPressed();
        assertFalse(gate.isFinishing());

        // the "add" cell opens the picker; the system picker hands back a picture
        GridView grid = gate.findViewById(R.id.enterprise_certification_gv);
        // The grid starts with a single cell, the add cell clicked next.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // shownRow supplies the laid-out row view that performItemClick passes to the click
        // listener.
        grid.performItemClick(AppStart.shownRow(grid, 0), 0, 0);
        Activity picker = AppStart.next(5000);
        File picture = new File(gate.getCacheDir(), "licence.jpg");
        // A real 40 by 30 JPEG is written to the cache dir so the screen can decode the picked
        // file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker's result request is taken from the shadow and answered with RESULT_OK and the
        // file's Uri, as the system picker would answer it.
        Intent asked = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A second cell shows that the picture was accepted next to the add cell.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        AppStart.quiet();

        gate.findViewById(R.id.enterprise_upload_pictures).performClick();
        Activity login = AppStart.next(10000);
        assertTrue(login instanceof LoginActivity);
        // Login receives the success message in the "push_kicked" extra, the same extra used for
        // forced logouts.
        assertEquals(gate.getString(R.string.message_certified_upload_success), login.getIntent().getStringExtra("push_kicked"));
        assertNull(FileCookieStore.getInstance(login).loadUser(login));
        // The upload is checked on the server's side: its second enterprise entry now lists one
        // certificate.
        JsonObject enterprise = AppStart.server.state.getAsJsonArray("enterprises").get(1).getAsJsonObject();
        assertEquals(1, enterprise.getAsJsonArray("certificates").size());
    }

    /** Lets the calls a screen makes as it opens be answered. */
    static void settle() throws InterruptedException {
        // 50 rounds of 20 ms looper time and 20 ms sleep give about one second for the calls a
        // screen makes as it opens.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Screens started during that time are dropped, so later AppStart.next calls see only what
        // the test triggers.
        clearStarted();
    }

    static boolean online(String userName) {
        JsonObject user = AppStart.server.findUser("userName", userName);
        // A user the server has never heard from has no "online" key and counts as offline.
        return user.has("online") && user.get("online").getAsBoolean();
    }

    // the app tells the server when it goes away and comes back; logging out from the Mine tab
    // clears the stored user, unregisters push and opens Login
    @Test
    public void presencePingsAndLogoutFromMineTab() throws Exception {
        Activity home = AppStart.signIn("frank", "frank123");
        clearStarted();
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        // Requiring the key as well as false makes sure the going-away ping was actually received,
        // not that none was ever sent.
        waitFor(() -> AppStart.server.findUser("userName", "frank").has("online") && !online("frank"));
        // The push id is stored before Home comes back, so the coming-back ping carries it as the
        // alias checked next.
        PreferenceUtil.getPreferences("TELDATRO_APP.prefs").put(home, "PUSH_INFO_USER_ID", "phone-7_frank");
        instrumentation.callActivityOnStart(home);
        instrumentation.callActivityOnResume(home);
        waitFor(() -> online("frank"));
        assertEquals("phone-7_frank", AppStart.server.findUser("userName", "frank").get("pushAlias").getAsString());
        // another screen of the app opening over Home is no going away
        instrumentation.callActivityOnPause(home);
        AppStart.quiet();
        assertTrue(online("frank"));
        instrumentation.callActivityOnResume(home);

        ((RadioGroup) home.findViewById(R.id.home_tab_group)).check(R.id.home_tab_mine);
        AppStart.quiet();
        // The logout button is below the fold of the Mine tab and is scrolled into view first.
        MineTabTest.scrollTo(home.findViewById(R.id.mine_btn_logout)).performClick();
        // Logout asks for confirmation, and the dialog's positive button goes ahead.
        confirmDialog();
        Activity login = AppStart.next(5000);
        assertTrue(login instanceof LoginActivity);
        assertNull(FileCookieStore.getInstance(login).loadUser(login));
        // the Mine tab heard the logout
        assertEquals(View.VISIBLE, home.findViewById(R.id.none_login_container).getVisibility());
        // The push alias is removed on the server in the background after Login has opened, so it
        // is polled for.
        waitFor(() -> !AppStart.server.findUser("userName", "frank").has("pushAlias"));
    }

    // coming back after the account logged in on another device ends the session here
    @Test
    public void sessionTakenOverElsewhereIsLoggedOutOnReturn() throws Exception {
        Activity home = AppStart.signIn("ivy", "ivy123");
        // The calls Home makes on opening are answered first, so none of them lands after the
        // second login.
        settle();
        // the server's notices are taken once push is registered (Home)
        BaseApplication.sPosterEnabled = true;
        // Logging in to the same account directly over HTTP, the way another device would, gives
        // the server a newer session for it.
        http("http://127.0.0.1:" + AppStart.server.getListeningPort() + "/service/mobileLogin.action",
                "email=ivy&password=ivy123");
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        // Returning to the foreground makes the app check its session, and the server's notice
        // sends it to Login with the reason in "push_kicked".
        instrumentation.callActivityOnStart(home);
        instrumentation.callActivityOnResume(home);
        Activity login = AppStart.next(5000);
        assertTrue(login instanceof LoginActivity);
        assertEquals("Your account has logged in on another device", login.getIntent().getStringExtra("push_kicked"));
        assertNull(FileCookieStore.getInstance(login).loadUser(login));
    }

    // a session the server no longer knows (INVALID_TOKEN) logs out and opens Login
    @Test
    public void invalidTokenLogsOut() throws Exception {
        Activity home = AppStart.signIn("bob", "bob123");
        AppStart.quiet();
        clearStarted();
        // Dropping the stored token from the server's tokens makes the next authenticated call
        // fail as unknown.
        AppStart.server.tokens.remove(FileCookieStore.getInstance(home).loadUser(home).getToken());
        Activity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify, R.id.modify_old_pwd, "bob123");
        type(modify, R.id.modify_new_pwd, "bob456");
        type(modify, R.id.modify_new_retry_pwd, "bob456");
        // The change-password request is the call that meets the invalid token.
        modify.findViewById(R.id.modify_btn_submit).performClick();
        assertTrue(AppStart.next(5000) instanceof LoginActivity);
        assertNull(FileCookieStore.getInstance(modify).loadUser(modify));
        // The password on the server is unchanged, so the request was refused and not carried out.
        assertEquals("bob123", AppStart.server.findUser("userName", "bob").get("password").getAsString());
    }

    /** A GET (or a form POST when given a body) to the stand-in, as a browser sends it. */
    static String http(String url, String form) throws Exception {
        // For a URL with the http scheme, openConnection gives an HttpURLConnection, so the cast
        // holds for the URLs used here.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // With a body, setDoOutput turns the request into a POST, and the form is sent
            // URL-encoded in UTF-8.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Forgets the screens asked for so far (what Home starts around it). */
    static void clearStarted() {
        // Runs pending main-thread work first, so screens it starts are queued before the queue is
        // drained.
        ShadowLooper.idleMainLooper();
        // Each call removes one recorded started intent, and the empty loop repeats until none is
        // left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    static void confirmDialog() {
        ShadowLooper.idleMainLooper();
        // Clicks the positive button of the latest dialog; the earlier idle makes sure that dialog
        // has been shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive_btn).performClick();
    }

    // a typed host becomes the base URL of the calls that follow, is kept for the next start
    // and is listed in the history
    @Test
    public void typedServerTakesTheCallsAndIsListedInHistory() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_change_server).performClick();
        Activity change = AppStart.next(5000);
        assertTrue(change instanceof ChangeServerActivity);
        // Port 1 on the local host is used as an address where nothing answers.
        type(change, R.id.change_server_addr_edit, "127.0.0.1:1");
        // Leaving the screen asks whether to keep the typed host, and the confirmation applies it.
        change.onBackPressed();
        confirmDialog();
        assertTrue(change.isFinishing());
        // nothing answers there
        ShadowToast.reset();
        // With the unreachable host, login fails and still shows some toast, whose text is not
        // checked.
        assertNull(AppStart.login(login, "alice@example.com", "alice123"));
        assertNotNull(toast());

        login.findViewById(R.id.login_change_server).performClick();
        change = AppStart.next(5000);
        // The screen opens again with the host chosen last.
        assertEquals("127.0.0.1:1", text(change, R.id.change_server_addr_edit));
        change.findViewById(R.id.change_server_history).performClick();
        Activity history = AppStart.next(5000);
        assertTrue(history instanceof ChangeServerHistoryActivity);
        ListView list = history.findViewById(R.id.change_server_select_list_view);
        // The last row of the history list holds the host added most recently.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("127.0.0.1:1", ((TextView) row.findViewById(R.id.list_item_dvc_resolution_setting_name)).getText().toString());

        String host = "localhost:" + AppStart.server.getListeningPort();
        type(change, R.id.change_server_addr_edit, host);
        change.onBackPressed();
        confirmDialog();
        assertEquals("http://" + host + "/service/", ServerConfig.getInstance().getBaseUrl());
        // The bare host is also stored in the "TeldatroCache" cache under "BaseUrlKey", and the
        // next start reads it from there.
        assertEquals(host, CacheStore.get(login, "TeldatroCache").getAsString("BaseUrlKey"));
        assertTrue(AppStart.login(login, "alice@example.com", "alice123") instanceof HomeActivity);
    }

    static UserPassWordData savedAccount(String account) throws Exception {
        // Scans every stored UserPassWordData row for the account name; the last-but-one return
        // inside the loop gives the first match, and null means it was not saved.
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

    // an empty field sends nothing, a wrong password shows the server's message, the right one
    // opens Home and saves the account, which the next start offers and which can be deleted
    @Test
    public void loginSavesTheAccountOfferedNextTime() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "bob@example.com");
        login.findViewById(R.id.login_btn_login).performClick();
        // With the password still empty, no screen opens within 300 ms and no toast appears, so
        // nothing was sent.
        assertNull(AppStart.next(300));
        assertNull(toast());

        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn_login).performClick();
        // Waits for the server's answer before comparing its text.
        waitFor(() -> toast() != null);
        assertEquals(login.getString(R.string.login_failed_username_password_error), toast());

        Activity home = AppStart.login(login, "bob@example.com", "bob123");
        assertTrue(home instanceof HomeActivity);
        assertEquals("bob", FileCookieStore.getInstance(home).loadUser(home).getUserName());
        // The account and its password are stored in the app's database after a successful login.
        assertEquals("bob123", savedAccount("bob@example.com").getPassWord());

        // the next start fills in the last account; the saved list offers it and deletes it
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen fills in the last saved account and its password.
        assertEquals("bob@example.com", text(again, R.id.login_email));
        assertEquals("bob123", text(again, R.id.login_password));
        again.findViewById(R.id.login_email_history).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.pop_window_user_list);
        // The saved list may hold other accounts; the loop finds the row for this one, keeping -1
        // when there is none.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("bob@example.com".equals(((UserPassWordData) list.getAdapter().getItem(i)).getUser())) {
                position = i;
            }
        }
        View row = AppStart.shownRow(list, position);
        row.findViewById(R.id.item_user_spinner_delete).performClick();
        // The delete button asks for confirmation; idling lets the dialog appear before it is
        // fetched.
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's confirm button is found by its label, the commit string.
        clickText(confirm.getWindow().getDecorView(), again.getString(R.string.commit));
        assertNull(savedAccount("bob@example.com"));
        // Deleting the account shown in the field also empties the field.
        assertEquals("", text(again, R.id.login_email));
    }

    static boolean clickText(View view, String text) {
        // Searches depth first and clicks the first text view whose text equals the given string;
        // the result is performClick's, and false means none matched.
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
