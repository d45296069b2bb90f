/*
 * Drives the charge screen in Robolectric against the backend the tests start. Each test logs a
 * customer in, opens the screen and picks an amount and a pay type by clicking adapter rows. It
 * then checks toasts, the screens started and the customer's records on the backend. Payment
 * answers are set per attempt with PayTask.setNextResult or WXAPIFactory.setNextErrCode; in both
 * tests an attempt made before any answer is set reads as cancelled. The balance is credited only
 * through backend.pay.notifyPaid, so each test checks it in that separate step.
 */
package net.calvato.htbus.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.calvato.htbus.BackendTest;
import net.calvato.htbus.R;
import net.calvato.htbus.activity.ChargeActivity;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.activity.RealNameActivity;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendServer;

/** Charging from the charge screen: amounts, pay types, coupons, and the payment stand-ins' answers. */
public class ChargeTest extends BackendTest {

    /**
     * Adds the coupon to the customer's list on the backend and returns that same map, so a test
     * can read its status later. Origin and amount are in hundredths of a yuan, as the screens
     * show them: 5000 becomes 50.0 and 500 becomes 5.0. Status 0 is a coupon still to use; the
     * tests expect status 2 once it is spent.
     */
    static Map<String, Object> coupon(BackendServer.Customer c, String code, int origin, int amount, int status) {
        Map<String, Object> coupon = BackendServer.map("code_number", code, "origin_amount", String.valueOf(origin),
                "amount", String.valueOf(amount), "expire_time", "2027-12-31", "status", status);
        c.coupons.add(coupon);
        return coupon;
    }

    private ChargeActivity open() {
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // Lets anything the screen posted while starting run before the test clicks.
        settle();
        return charge;
    }

    /** Clicks the amount (or pay type) at the position, as the grid's row would be tapped. */
    private static void choose(ChargeActivity charge, int grid, int position) {
        GridView g = (GridView) charge.findViewById(grid);
        // A fresh view from the adapter is clicked rather than the grid's item, so this works only
        // while the adapter puts the click handler on each row view it makes.
        g.getAdapter().getView(position, null, g).performClick();
    }

    private static String text(ChargeActivity charge, int id) {
        return ((TextView) charge.findViewById(id)).getText().toString();
    }

    /**
     * requests is the running count of coupon-list requests in the test, so a second pick after a
     * cancelled payment passes 2. Exactly one coupon must be offered, and choosing it closes the
     * dialog.
     */
    private void pickCoupon(ChargeActivity charge, int requests) {
        charge.findViewById(R.id.tv_charge_myticket).performClick();
        waitForRequest("/Card/SelectCouponCode", requests);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_myticket_list);
        assertEquals(1, list.getCount());
        assertEquals("满50.0元减5.0元券\n", texts(list.getAdapter().getView(0, null, list)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alipayChargeWithCouponCancelledThenPaid() {
        BackendServer.Customer c = logIn("13800000001", 1000);
        c.name = "张三";
        // Only C1 fits the 50.0 charge picked below: C2 needs a 100.0 purchase and C3 has status
        // 2, which is why pickCoupon expects one row.
        Map<String, Object> usable = coupon(c, "C1", 5000, 500, 0);
        coupon(c, "C2", 10000, 1000, 0);
        coupon(c, "C3", 2000, 300, 2);
        ChargeActivity charge = open();
        // Amount position 0 is the 50.0 charge, recorded as recharge_amount 5000; type position 0
        // is answered through PayTask.
        choose(charge, R.id.gv_charge_amount, 0);
        choose(charge, R.id.gv_charge_type, 0);

        pickCoupon(charge, 1);
        assertEquals(View.VISIBLE, charge.findViewById(R.id.ll_charge_ticket).getVisibility());
        assertEquals("抵扣:5.0元", text(charge, R.id.tv_charge_ticketamount));
        // 45.0 is 50.0 less the 5.0 coupon, so 4500 against 5000.
        assertEquals("实付:45.0元", text(charge, R.id.tv_charge_resultamount));

        // the stand-in answers cancelled: the coupon is dropped, the order waits unpaid
        charge.findViewById(R.id.tv_charge_charge).performClick();
        waitFor("cancelled toast", () -> "支付取消".equals(latestToast()));
        assertEquals(View.GONE, charge.findViewById(R.id.ll_charge_ticket).getVisibility());
        assertFalse(charge.isFinishing());
        assertEquals(1, c.recharges.size());
        // The cancelled order stays on the backend with status 0 and the coupon already taken off
        // its pay amount; the retry below makes a second order, read as recharges.get(1).
        assertEquals("5000 4500 0", c.recharges.get(0).get("recharge_amount") + " " + c.recharges.get(0).get("pay_amount") + " " + c.recharges.get(0).get("status"));

        // Cancelling dropped the coupon from the screen, so it is picked again; this is the second
        // coupon-list request.
        pickCoupon(charge, 2);
        PayTask.setNextResult("9000");
        charge.findViewById(R.id.tv_charge_charge).performClick();
        waitFor("paid toast", () -> "支付成功".equals(latestToast()));
        assertTrue(charge.isFinishing());
        // The app's own success credits nothing: the balance stays at the 1000 given at login
        // until the backend is told the order is paid.
        assertEquals(1000, c.balance);

        // the payment service's notice reaches the backend
        assertTrue(backend.pay.notifyPaid((String) c.recharges.get(1).get("order_number")));
        // 1000 + 5000: the full recharge amount is credited, not the 4500 paid, and the order and
        // the coupon both move to status 2.
        assertEquals(6000, c.balance);
        assertEquals(2, c.recharges.get(1).get("status"));
        assertEquals(2, usable.get("status"));
    }

    @Test
    public void wechatPayAnswersThroughEntryActivityBroadcast() {
        BackendServer.Customer c = logIn("13800000002", 0);
        c.name = "李四";
        ChargeActivity charge = open();
        // Amount position 3 is the 100.0 charge and type position 1 is the WeChat route, recorded
        // as recharge_amount 10000 and pay_type 3 (checked below).
        choose(charge, R.id.gv_charge_amount, 3);
        choose(charge, R.id.gv_charge_type, 1);

        charge.findViewById(R.id.tv_charge_charge).performClick();
        waitForRequest("/Payment/AccountRecharge", 1);
        // No error code was set before this first attempt, and the screen treats the answer as
        // cancelled.
        answerFromWeChat(charge);
        assertEquals("支付取消", latestToast());
        assertFalse(charge.isFinishing());

        WXAPIFactory.setNextErrCode(0);
        charge.findViewById(R.id.tv_charge_charge).performClick();
        waitForRequest("/Payment/AccountRecharge", 2);
        answerFromWeChat(charge);
        assertEquals("支付成功", latestToast());
        assertTrue(charge.isFinishing());
        assertEquals("10000 3", c.recharges.get(1).get("recharge_amount") + " " + c.recharges.get(1).get("pay_type"));
        assertTrue(backend.pay.notifyPaid((String) c.recharges.get(1).get("order_number")));
        assertEquals(10000, c.balance);
    }

    private static void answerFromWeChat(ChargeActivity charge) {
        // The charge screen hands off to WXPayEntryActivity. Building that screen with the same
        // intent makes it report the answer and finish at once, and settle() then lets the charge
        // screen act on it before the toast is read.
        Intent intent = nextStarted(charge);
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get().isFinishing());
        settle();
    }

    @Test
    public void noRealNameOpensRealNameAndExpiredSessionSendsToLogin() {
        logIn("13800000003", 0);
        ChargeActivity charge = open();
        choose(charge, R.id.gv_charge_amount, 1);
        choose(charge, R.id.gv_charge_type, 0);
        charge.findViewById(R.id.tv_charge_charge).performClick();
        waitForRequest("/Payment/AccountRecharge", 1);
        assertEquals("请先实名认证", latestToast());
        // A customer with no name set is sent to verify their real name before any order exists,
        // and the charge screen closes.
        assertEquals(RealNameActivity.class.getName(), nextStarted(charge).getComponent().getClassName());
        assertTrue(charge.isFinishing());
        assertTrue(backend.customers.get("13800000003").recharges.isEmpty());

        // The stored session no longer matches the backend's, so the next authenticated call, the
        // coupon list, comes back as expired.
        SPUtil.put(context(), "SESSION_KEY", "old");
        charge = open();
        charge.findViewById(R.id.tv_charge_myticket).performClick();
        waitForRequest("/Card/SelectCouponCode", 1);
        assertEquals("登录已过期，请重新登录", latestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(charge).getComponent().getClassName());
        // With x as the default, this passes only if an empty open id was written under the key,
        // not if the key was left absent.
        assertEquals("", SPUtil.get(context(), "OPEN_ID_KEY", "x"));
    }
}
