/*
 * Drives the account screens against the test backend. Each test builds activities with
 * Robolectric, types into fields and clicks, then waits until the backend has recorded the request
 * before checking toasts, stored preferences and the backend's customer records. The base class's
 * logIn writes a session straight into preferences, while logInOnScreen goes through the real code
 * exchange. expiredSession changes the backend's session under a stored one so the next request is
 * refused. Toasts are reset before checks that need a fresh one, because latestToast would
 * otherwise still return an older toast.
 */
package net.calvato.htbus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import net.calvato.htbus.BackendTest;
import net.calvato.htbus.R;
import net.calvato.htbus.activity.AboutActivity;
import net.calvato.htbus.activity.FeedbackActivity;
import net.calvato.htbus.activity.InfoActivity;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.activity.MainActivity;
import net.calvato.htbus.activity.NewPhoneActivity;
import net.calvato.htbus.activity.OldPhoneActivity;
import net.calvato.htbus.activity.PhoneActivity;
import net.calvato.htbus.activity.RealNameActivity;
import net.calvato.htbus.activity.SettingActivity;
import net.calvato.htbus.activity.UserAgreementActivity;
import net.calvato.htbus.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** Login, the My page, personal info with phone change and real name, settings and about. */
public class AccountTest extends BackendTest {

    /**
     * Replaces the field's whole text, so a later call on the same field overwrites an earlier one
     * rather than appending.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Casts to TextView, so it also reads EditText fields, as with the prefilled old phone number.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The default comes back when the key is absent, which is why the checks pass odd defaults
     * such as -9 to tell a stored 0 from a missing one.
     */
    private static Object stored(String key, Object defaultValue) {
        return SPUtil.get(context(), key, defaultValue);
    }

    /** The My tab of the main screen, as the user opens it. */
    private MainActivity openMy() {
        // The main screen asks for updates as it starts; waiting for that answer keeps it from
        // arriving in the middle of a later check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRequest("/app/update", 1);
        main.findViewById(R.id.rb_main_my).performClick();
        settle();
        return main;
    }

    /** Asks for a code on the login screen and logs in with the one the backend sent. */
    private LoginActivity logInOnScreen(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, phone);
        login.findViewById(R.id.tv_login_getcode).performClick();
        waitForRequest("/customer/sendlogincode", 1);
        // The code comes from the backend's own record of what it sent, so the test never has to
        // read an SMS.
        type(login, R.id.et_login_code, backend.customer.loginCode(phone));
        login.findViewById(R.id.tv_login_login).performClick();
        // Returns after the login answer has been handled, so callers can read the stored session
        // at once.
        waitForRequest("/customer/verifylogincode", 1);
        return login;
    }

    @Test
    public void loginWithTheSentCodeMakesTheCustomerAndStoresTheSession() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, "13800000001");
        login.findViewById(R.id.tv_login_getcode).performClick();
        waitForRequest("/customer/sendlogincode", 1);
        assertEquals("已发送", latestToast());
        // One second of the countdown has already passed by the time the label is read, so it
        // shows 29 and the button stays unclickable until the countdown ends.
        assertEquals("(29秒后再试)", text(login, R.id.tv_login_getcode));
        assertFalse(login.findViewById(R.id.tv_login_getcode).isClickable());
        // Advancing the looper clock by 31 s runs the whole countdown, after which the label
        // returns to its start text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", text(login, R.id.tv_login_getcode));

        type(login, R.id.et_login_code, backend.customer.loginCode("13800000001"));
        login.findViewById(R.id.tv_login_login).performClick();
        waitForRequest("/customer/verifylogincode", 1);
        assertEquals("登录成功", latestToast());
        assertTrue(login.isFinishing());
        BackendServer.Customer c = backend.customers.get("13800000001");
        assertEquals(c.openid, stored("OPEN_ID_KEY", ""));
        assertEquals(c.session, stored("SESSION_KEY", ""));
        assertEquals("13800000001", stored("PHONE_KEY", ""));
        // A fresh customer has no real name and no money, so both keys are written as 0 rather
        // than left at the -9 default.
        assertEquals(0, stored("REALNAME_KEY", -9));
        assertEquals(0, stored("BALANCE_KEY", -9));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongCodeAndOpensAgreement() {
        backend.customer.agreement = "第一条 乘车须知";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No phone typed yet: the check fails locally and no request is sent.
        login.findViewById(R.id.tv_login_getcode).performClick();
        assertEquals("手机号不能为空", latestToast());
        type(login, R.id.et_login_phone, "13800000001");
        login.findViewById(R.id.tv_login_login).performClick();
        assertEquals("验证码不能为空", latestToast());
        type(login, R.id.et_login_code, "000000");
        // A wrong code still reaches the backend, which refuses it; the screen stays open and
        // nothing is stored.
        login.findViewById(R.id.tv_login_login).performClick();
        waitForRequest("/customer/verifylogincode", 1);
        assertEquals("验证码错误", latestToast());
        assertFalse(login.isFinishing());
        assertEquals("", stored("OPEN_ID_KEY", ""));
        // The backend creates a customer only on a correct code, so the map is still empty.
        assertTrue(backend.customers.isEmpty());

        login.findViewById(R.id.tv_login_agreement).performClick();
        UserAgreementActivity agreement = open(UserAgreementActivity.class);
        waitForRequest("/APP/Agreement", 1);
        assertEquals("第一条 乘车须知", text(agreement, R.id.tv_useragreement_content));
    }

    @Test
    public void myPageShowsCustomerInfoAndKeepsBalance() {
        // The customer's record is changed after logIn, so the My page must fetch these values
        // rather than use the stored balance of 0.
        BackendServer.Customer c = logIn("13800000002", 0);
        c.balance = 1234;
        c.name = "张三";
        MainActivity main = openMy();
        waitForRequest("/Customer/GetCustomerInfo", 1);
        assertEquals("已实名", text(main, R.id.tv_my_realname));
        assertEquals("13800000002", text(main, R.id.tv_my_phone));
        // The balance is kept in cents: 1234 shows as 12.34元.
        assertEquals("12.34元", text(main, R.id.tv_my_balance));
        assertEquals("0", text(main, R.id.tv_my_ticket));
        // the balance other screens read
        assertEquals(1234, stored("BALANCE_KEY", 0));
        // Setting a name on the backend customer is what makes the My page report 已实名 and store 1
        // here.
        assertEquals(1, stored("REALNAME_KEY", 0));

        main.findViewById(R.id.ll_my_about).performClick();
        AboutActivity about = open(AboutActivity.class);
        assertTrue(texts(about.getWindow().getDecorView()).contains("汇通行\n版本号：1.0\n"));
    }

    @Test
    public void myPageLoggedOutSendsEveryEntryNeedingLoginToLogin() {
        MainActivity main = openMy();
        assertEquals("注册/登录", text(main, R.id.tv_my_realname));
        assertEquals("-", text(main, R.id.tv_my_balance));
        // Drains the application's record of started activities so each nextStarted below sees
        // only the start its own click caused.
        while (nextStarted() != null) {
            // what the start opened
        }
        for (int id : new int[]{R.id.iv_my_avatar, R.id.tv_my_realname, R.id.ll_my_balance, R.id.ll_my_ticket,
                R.id.ll_my_order, R.id.ll_my_news}) {
            main.findViewById(id).performClick();
            // Each of these entries needs a session; with none stored, every click starts the
            // login screen instead.
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        main.findViewById(R.id.ll_my_setting).performClick();
        // Settings open without a login, unlike the entries above.
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logged out, the My page never asks for customer info.
        assertFalse(backend.requests.contains("/Customer/GetCustomerInfo"));
    }

    @Test
    public void phoneChangeVerifiesOldPhoneAndNewPhoneLogsIn() {
        BackendServer.Customer c = logIn("13800000003", 800);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("13800000003", text(info, R.id.tv_info_phone));
        info.findViewById(R.id.ll_info_phone).performClick();
        PhoneActivity phone = open(PhoneActivity.class);
        assertEquals("13800000003", text(phone, R.id.tv_phone_phone));
        phone.findViewById(R.id.tv_phone_change).performClick();

        OldPhoneActivity old = open(OldPhoneActivity.class);
        // The old phone field is filled from the stored phone, so the user only types the code.
        assertEquals("13800000003", text(old, R.id.et_oldphone_phone));
        old.findViewById(R.id.tv_oldphone_getcode).performClick();
        waitForRequest("/customer/sendlogincode", 1);
        type(old, R.id.et_oldphone_code, "000000");
        old.findViewById(R.id.tv_oldphone_commit).performClick();
        // A wrong code gets the same 验证码错误 toast as login and keeps the user on this screen.
        waitForRequest("/customer/verifycode", 1);
        assertEquals("验证码错误", latestToast());
        type(old, R.id.et_oldphone_code, backend.customer.loginCode("13800000003"));
        old.findViewById(R.id.tv_oldphone_commit).performClick();
        // The second verify request carries the right code and leads to the new-phone screen.
        waitForRequest("/customer/verifycode", 2);

        NewPhoneActivity next = open(NewPhoneActivity.class);
        type(next, R.id.et_newphone_phone, "13900000003");
        next.findViewById(R.id.tv_newphone_getcode).performClick();
        waitForRequest("/customer/sendlogincode", 2);
        type(next, R.id.et_newphone_code, backend.customer.loginCode("13900000003"));
        next.findViewById(R.id.tv_newphone_commit).performClick();
        waitForRequest("/customer/customerchangemobile", 1);
        assertEquals("更改成功", latestToast());
        assertTrue(next.isFinishing());
        assertEquals("13900000003", stored("PHONE_KEY", ""));
        assertEquals("13900000003", c.phone);
        // The backend re-keys the customer under the new phone; the old number no longer finds
        // anyone.
        assertFalse(backend.customers.containsKey("13800000003"));

        String oldSession = c.session;
        logInOnScreen("13900000003");
        assertEquals(c.openid, stored("OPEN_ID_KEY", ""));
        // Logging in with the new phone reaches the same customer, so openid and the balance of
        // 800 carry over.
        assertEquals(800, stored("BALANCE_KEY", 0));
        // the new session ends the old one
        assertNotEquals(oldSession, c.session);
        // The session stored on the device is the one the backend holds now.
        assertEquals(c.session, stored("SESSION_KEY", ""));
    }

    @Test
    public void realNameChecksFieldsAndMarksCustomer() {
        BackendServer.Customer c = logIn("13800000004", 0);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("未实名", text(info, R.id.tv_info_realname));
        info.findViewById(R.id.ll_info_realname).performClick();
        RealNameActivity realName = open(RealNameActivity.class);
        // Empty name is checked first, then empty ID number; both stop before any request.
        realName.findViewById(R.id.tv_realname_confirm).performClick();
        assertEquals("姓名不能为空", latestToast());
        type(realName, R.id.et_realname_name, "李四");
        realName.findViewById(R.id.tv_realname_confirm).performClick();
        assertEquals("身份证号不能为空", latestToast());
        type(realName, R.id.et_realname_id, "33010619900101123X");
        realName.findViewById(R.id.tv_realname_confirm).performClick();
        waitForRequest("/Card/Authentication", 1);
        assertEquals("提交成功", latestToast());
        assertTrue(realName.isFinishing());
        // The backend marks the customer only after the authentication request succeeds.
        assertTrue(c.isRealName());
        assertEquals("李四 33010619900101123X", c.name + " " + c.idNumber);
    }

    @Test
    public void settingsShareOpenEntriesAndLogOut() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logged out, the log-out entry is not shown, and feedback sends the user to login.
        assertFalse(settings.findViewById(R.id.tv_setting_logout).isShown());
        settings.findViewById(R.id.tv_setting_feedback).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn("13800000005", 100);
        // A new settings screen is built after logIn, since the first one read the logged-out
        // state when it was created.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_share).performClick();
        settle();
        // the share stand-in answers cancelled: nothing to tell
        assertNull(latestToast());
        settings.findViewById(R.id.tv_setting_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.tv_setting_agreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(), nextStarted().getComponent().getClassName());

        settings.findViewById(R.id.tv_setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("退出成功", latestToast());
        assertTrue(settings.isFinishing());
        assertEquals("", stored("OPEN_ID_KEY", ""));
        assertEquals("", stored("SESSION_KEY", ""));
        assertEquals("", stored("PHONE_KEY", ""));
        // The balance is reset to 0, not removed, so the -9 default does not come back.
        assertEquals(0, stored("BALANCE_KEY", -9));
    }

    /** Logs in, then the session ends (another login) before the screen asks. */
    private void expiredSession(String phone) {
        // A unique value each call keeps the stored session from ever matching what the backend
        // holds.
        logIn(phone, 100).session = "ended" + System.nanoTime();
        // Clears earlier toasts so the check below sees only the expiry toast.
        ShadowToast.reset();
    }

    private void assertSentToLogin() {
        assertEquals("登录已过期，请重新登录", latestToast());
        assertEquals("", stored("OPEN_ID_KEY", ""));
        assertEquals("", stored("SESSION_KEY", ""));
        Intent next;
        // Skips starts made before the expiry until the login screen is found; the loop stops
        // early with null if none was started.
        while ((next = nextStarted()) != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            // screens started before
        }
        assertTrue(next != null);
    }

    @Test
    public void expiredSessionSendsToLogin() {
        // the session ends after the home page has asked for notices
        BackendServer.Customer customer = logIn("13800000006", 100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRequest("/Card/GetNoticeMessage", 1);
        // The main screen may already have asked for customer info, so the wait counts from the
        // requests made so far.
        long asked = backend.requests.stream().filter("/Customer/GetCustomerInfo"::equals).count();
        // Ends the session after the home page's own requests have succeeded, so only the My tab's
        // request is refused.
        customer.session = "ended";
        ShadowToast.reset();
        main.findViewById(R.id.rb_main_my).performClick();
        waitForRequest("/Customer/GetCustomerInfo", (int) asked + 1);
        assertSentToLogin();

        expiredSession("13800000006");
        NewPhoneActivity next = Robolectric.buildActivity(NewPhoneActivity.class).setup().get();
        type(next, R.id.et_newphone_phone, "13900000006");
        type(next, R.id.et_newphone_code, "123456");
        next.findViewById(R.id.tv_newphone_commit).performClick();
        waitForRequest("/customer/customerchangemobile", 1);
        assertSentToLogin();
        // The new-phone screen also closes itself once it has sent the user to login.
        assertTrue(next.isFinishing());

        expiredSession("13800000006");
        RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        type(realName, R.id.et_realname_name, "李四");
        type(realName, R.id.et_realname_id, "33010619900101123X");
        realName.findViewById(R.id.tv_realname_confirm).performClick();
        waitForRequest("/Card/Authentication", 1);
        assertSentToLogin();
        // A refused authentication leaves the customer without a real name.
        assertFalse(backend.customers.get("13800000006").isRealName());
    }

    /** Clicks a view with the backend stopped and waits for the network toast. */
    private static void clickGivesNetworkToast(Activity a, int id) {
        // Reset first so a network toast from an earlier click cannot satisfy the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Waits on the toast and not on a request count, since a stopped backend records no
        // requests.
        waitFor("network toast", () -> "网络异常".equals(latestToast()));
    }

    @Test
    public void backendNotAnsweringGivesNetworkToast() {
        logIn("13800000007", 100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The backend is stopped only after the start-up update has been answered, so that answer
        // cannot be the one that fails.
        waitForRequest("/app/update", 1);
        backend.stop();
        clickGivesNetworkToast(main, R.id.rb_main_my);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, "13800000007");
        clickGivesNetworkToast(login, R.id.tv_login_getcode);
        type(login, R.id.et_login_code, "123456");
        clickGivesNetworkToast(login, R.id.tv_login_login);

        OldPhoneActivity old = Robolectric.buildActivity(OldPhoneActivity.class).setup().get();
        type(old, R.id.et_oldphone_code, "123456");
        clickGivesNetworkToast(old, R.id.tv_oldphone_commit);

        NewPhoneActivity next = Robolectric.buildActivity(NewPhoneActivity.class).setup().get();
        type(next, R.id.et_newphone_phone, "13900000007");
        type(next, R.id.et_newphone_code, "123456");
        clickGivesNetworkToast(next, R.id.tv_newphone_commit);

        RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        type(realName, R.id.et_realname_name, "李四");
        type(realName, R.id.et_realname_id, "33010619900101123X");
        clickGivesNetworkToast(realName, R.id.tv_realname_confirm);

        ShadowToast.reset();
        // The agreement screen sends its request as soon as it is built, so no click is needed.
        Robolectric.buildActivity(UserAgreementActivity.class).setup();
        waitFor("network toast", () -> "网络异常".equals(latestToast()));
    }
}
