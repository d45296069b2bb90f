/*
 * Opens the coupon screen and the order screen against the backend the tests start and checks what
 * their tabs list. It reads the rows' rendered text, the first page of 20 and the next page
 * fetched once the list is scrolled to its end. It also checks the reload done by a pull. Both
 * helpers reach under the widgets: scrollToEnd forces a layout pass, and pull calls the refresh
 * listener by reflection instead of making a gesture. Further tests cover an error page from the
 * server, an expired session and tab screens rebuilt after recreation.
 */
package net.calvato.htbus.charge;

import static net.calvato.htbus.charge.ChargeTest.coupon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import net.calvato.htbus.BackendTest;
import net.calvato.htbus.R;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.activity.OrderActivity;
import net.calvato.htbus.activity.TicketActivity;
import net.calvato.htbus.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import backend.BackendServer;

/** The coupon tabs and the order tabs: lists of the customer's coupons and orders, refresh and load more. */
public class ListsTest extends BackendTest {

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Scrolls the list to its last row, where the next page is asked for. */
    private static void scrollToEnd(Activity a, ListView list) {
        // setSelection only records the target row. Measuring and laying out the whole window at a
        // fixed 1080 by 1920 makes the list place its rows at that position, which is when it
        // reaches its last row.
        list.setSelection(list.getCount() - 1);
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Pulls the list down: the layout tells its refresh listener, as at the end of the gesture. */
    private static void pull(Activity a, int id) throws Exception {
        // mListener is the support library's private field for the listener given to
        // setOnRefreshListener; if that field's name differs, getDeclaredField throws
        // NoSuchFieldException and the test fails.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(id))).onRefresh();
    }

    @Test
    public void couponTabsListByStatusWithLoadMoreAndRefresh() throws Exception {
        BackendServer.Customer c = logIn("13800000011", 0);
        // 21 unused coupons, one more than a page of 20, so exactly one arrives after scrolling.
        // Coupon Ui needs a purchase of i*10.0 and takes off i*1.0.
        for (int i = 1; i <= 21; i++) {
            coupon(c, "U" + i, 1000 * i, 100 * i, 0);
        }
        // Status 2 belongs on the used tab and -1 on the expired tab; neither counts toward the
        // unused list.
        coupon(c, "S1", 2000, 300, 2);
        coupon(c, "E1", 3000, 1000, -1);
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class).setup().get();
        waitForRequest("/Card/SelectCouponCodes", 1);
        ListView unused = list(ticket, R.id.lv_unuseticket_content);
        assertEquals(20, unused.getCount());
        // U1's row: origin 1000 shows as 10.0 and amount 100 as 1.0.
        assertEquals("1.0\n满10.0元减1.0元券\n有效期:2027-12-31\n", row(unused, 0));

        scrollToEnd(ticket, unused);
        waitForRequest("/Card/SelectCouponCodes", 2);
        assertEquals(21, unused.getAdapter().getCount());
        // Row 20 is U21: 2100 shows as 21.0 and 21000 as 210.0.
        assertEquals("21.0\n满210.0元减21.0元券\n有效期:2027-12-31\n", row(unused, 20));

        ticket.findViewById(R.id.rb_ticket_used).performClick();
        // Each tab's first visit makes its own request, so the count for this path reaches 3 here
        // and 4 on the next tab.
        waitForRequest("/Card/SelectCouponCodes", 3);
        ListView used = list(ticket, R.id.lv_usedticket_content);
        assertEquals(1, used.getCount());
        assertEquals("3.0\n满20.0元减3.0元券\n有效期:2027-12-31\n", row(used, 0));

        ticket.findViewById(R.id.rb_ticket_timeout).performClick();
        waitForRequest("/Card/SelectCouponCodes", 4);
        ListView expired = list(ticket, R.id.lv_timeoutticket_content);
        assertEquals(1, expired.getCount());
        // E1's 3000 and 1000 show as 30.0 and 10.0.
        assertEquals("10.0\n满30.0元减10.0元券\n有效期:2027-12-31\n", row(expired, 0));

        // a coupon spent meanwhile shows on the used tab after a pull
        c.coupons.get(0).put("status", 2);
        ticket.findViewById(R.id.rb_ticket_used).performClick();
        pull(ticket, R.id.srl_usedticket_refresh);
        waitForRequest("/Card/SelectCouponCodes", 5);
        assertEquals(2, used.getCount());
        // U1 comes first in the customer's list and now shows ahead of S1.
        assertEquals("1.0\n满10.0元减1.0元券\n有效期:2027-12-31\n", row(used, 0));
    }

    @Test
    public void orderTabsListChargesAndRidesWithLoadMoreAndRefresh() throws Exception {
        BackendServer.Customer c = logIn("13800000012", 0);
        // Only R21 has status 2, shown as charged successfully; status 0 shows as payment
        // cancelled. updated_at grows with i, so R21 is the newest.
        for (int i = 1; i <= 21; i++) {
            c.recharges.add(BackendServer.map("order_number", "R" + i, "recharge_amount", String.valueOf(1000 * i),
                    "status", i == 21 ? 2 : 0, "updated_at", "2026-12-" + (i + 9) + " 10:00:00"));
        }
        // trade_amount 200 with status 1 shows as 2.0 and a successful trade; the compact
        // pos_transaction_time is shown with date and time separators.
        c.consumes.add(BackendServer.map("order_number", "B1", "trade_amount", "200", "status", 1,
                "pos_transaction_time", "20261213083000"));
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
        waitForRequest("/Card/SelectRecharge", 1);
        ListView charges = list(order, R.id.lv_chargeorder_content);
        assertEquals(20, charges.getCount());
        // newest first
        assertEquals("充值金额:210.0元\n充值成功\n2026-12-30 10:00:00\n", row(charges, 0));
        assertEquals("充值金额:200.0元\n支付取消\n2026-12-29 10:00:00\n", row(charges, 1));

        scrollToEnd(order, charges);
        waitForRequest("/Card/SelectRecharge", 2);
        assertEquals(21, charges.getAdapter().getCount());
        // R1, the oldest, lands last: 1000 hundredths as 10.0.
        assertEquals("充值金额:10.0元\n支付取消\n2026-12-10 10:00:00\n", row(charges, 20));

        order.findViewById(R.id.rb_order_buy).performClick();
        // The first request to the ride list, counted apart from the charge list's.
        waitForRequest("/Card/SelectConsume", 1);
        ListView rides = list(order, R.id.lv_buyorder_content);
        assertEquals(1, rides.getCount());
        assertEquals("交易金额:2.0元\n交易成功\n2026-12-13 08:30:00\n", row(rides, 0));

        // A failed ride, with status -1 and 150 shown as 1.5, timed later than B1, so after the
        // pull it comes first.
        c.consumes.add(BackendServer.map("order_number", "B2", "trade_amount", "150", "status", -1,
                "pos_transaction_time", "20261213180500"));
        pull(order, R.id.srl_buyorder_refresh);
        waitForRequest("/Card/SelectConsume", 2);
        assertEquals(2, rides.getCount());
        assertEquals("交易金额:1.5元\n交易失败\n2026-12-13 18:05:00\n", row(rides, 0));
    }

    @Test
    public void recreatedTabScreensShowOneTab() {
        logIn("13800000014", 0);
        // Switches tab, has the screen recreated, then switches back; the content container must
        // then show exactly one tab's content.
        ActivityController<TicketActivity> ticket = Robolectric.buildActivity(TicketActivity.class).setup();
        ticket.get().findViewById(R.id.rb_ticket_used).performClick();
        settle();
        ticket.recreate();
        ticket.get().findViewById(R.id.rb_ticket_unuse).performClick();
        settle();
        assertEquals(1, shown(ticket.get(), R.id.fl_ticket_content));

        ActivityController<OrderActivity> order = Robolectric.buildActivity(OrderActivity.class).setup();
        order.get().findViewById(R.id.rb_order_buy).performClick();
        settle();
        order.recreate();
        order.get().findViewById(R.id.rb_order_charge).performClick();
        settle();
        assertEquals(1, shown(order.get(), R.id.fl_order_content));
    }

    @Test
    public void errorPageForCouponsShowsServerBusy() {
        logIn("13800000015", 0);
        // Every coupon request now gets an HTML error page in place of the expected answer, the
        // one made on opening included.
        backend.on("/Card/SelectCouponCodes", r -> "<html>502 Bad Gateway</html>".getBytes());
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class).setup().get();
        waitForRequest("/Card/SelectCouponCodes", 1);
        ticket.findViewById(R.id.rb_ticket_used).performClick();
        waitForRequest("/Card/SelectCouponCodes", 2);
        // The answer for the used tab gives the server-busy toast and leaves that tab's spinner
        // stopped.
        assertEquals("服务器繁忙请稍后再试", latestToast());
        assertFalse(((SwipeRefreshLayout) ticket.findViewById(R.id.srl_usedticket_refresh)).isRefreshing());
    }

    @Test
    public void expiredSessionOnListSendsToLogin() {
        logIn("13800000013", 0);
        // The stored session differs from the one the backend holds after logIn, so the first list
        // request is refused.
        SPUtil.put(context(), "SESSION_KEY", "old");
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
        waitForRequest("/Card/SelectRecharge", 1);
        assertEquals("登录已过期，请重新登录", latestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(order).getComponent().getClassName());
        assertTrue(order.isFinishing());
    }
}
