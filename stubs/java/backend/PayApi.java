// Part of the backend stand-in (see BackendServer): charging, coupons, orders, refunds.
//
// Payment/AccountRecharge makes a recharge order that waits for its payment (status 0). As with the real
// backend, the balance rises only when the payment service tells the backend the order is paid: here a
// test's own call to notifyPaid(orderNumber), since the payment stand-ins pay nothing.
package backend;

import static backend.BackendServer.expired;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PayApi {
    private final BackendServer server;
    private final AtomicInteger orders = new AtomicInteger(10000000);

    PayApi(BackendServer server) {
        this.server = server;
        // coupons usable for a charge of body.amount fen
        server.on("/Card/SelectCouponCode", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> coupon : c.coupons) {
                if (num(coupon.get("status")) == 0 && num(coupon.get("origin_amount")) <= num(r.body("amount"))) {
                    list.add(coupon);
                }
            }
            return ok(map("list", list));
        });
        // pages of coupons by status (0 unused, 2 used, -1 expired); page_index starts at 0
        server.on("/Card/SelectCouponCodes", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> coupon : c.coupons) {
                if (num(coupon.get("status")) == num(r.body("status"))) {
                    list.add(coupon);
                }
            }
            return ok(map("list", pageOf(list, r)));
        });
        server.on("/Card/SelectRecharge", r -> {
            BackendServer.Customer c = server.customerOf(r);
            return c == null ? expired() : ok(map("rechargeList", pageOf(newestFirst(c.recharges), r)));
        });
        server.on("/Card/SelectConsume", r -> {
            BackendServer.Customer c = server.customerOf(r);
            return c == null ? expired() : ok(map("consumeList", pageOf(newestFirst(c.consumes), r)));
        });
        // pay_type 1 Alipay (result: the order string), 3 WeChat Pay (result: the PayReq fields as JSON)
        server.on("/Payment/AccountRecharge", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            if (!c.isRealName()) {
                return fail("2002", "请先实名认证");
            }
            int amount = num(r.body("amount"));
            int payType = num(r.body("pay_type"));
            if (amount <= 0 || (payType != 1 && payType != 3)) {
                return fail("1001", "参数错误");
            }
            String code = r.body("code_number");
            int pay = amount;
            if (!code.isEmpty()) {
                Map<String, Object> coupon = coupon(c, code);
                if (coupon == null || num(coupon.get("status")) != 0 || num(coupon.get("origin_amount")) > amount) {
                    return fail("3001", "优惠券不可用");
                }
                pay -= num(coupon.get("amount"));
            }
            String orderNumber = String.valueOf(orders.incrementAndGet());
            synchronized (c.recharges) {
                c.recharges.add(map("order_number", orderNumber, "recharge_amount", String.valueOf(amount),
                        "pay_amount", String.valueOf(pay), "code_number", code, "pay_type", payType,
                        "status", 0, "updated_at", now()));
            }
            String result = payType == 1
                    ? "out_trade_no=" + orderNumber + "&total_amount=" + pay
                    : new Gson().toJson(map("appid", "YOUR_WX_APP_ID", "partnerid", "8800001", "prepayid", orderNumber,
                    "package", "Sign=WXPay", "noncestr", orderNumber, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "sign", ""));
            return ok(map("result", result));
        });
        server.on("/Customer/RefundAmount", r -> {
            BackendServer.Customer c = server.customerOf(r);
            return c == null ? expired() : ok(map("amount", String.valueOf(c.balance)));
        });
        // refunds body.amount fen of the balance, with the code sent by customer/sendlogincode
        server.on("/Customer/RefundOrder", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            int amount = num(r.body("amount"));
            if (amount <= 0 || amount > c.balance) {
                return fail("1003", "退款金额超过可退金额");
            }
            if (!server.customer.useCode(c.phone, r.body("code"))) {
                return fail("1002", "验证码错误");
            }
            c.balance -= amount;
            return ok(null);
        });
    }

    /**
     * What the payment service tells the backend once an order is paid: the recharge succeeds (status 2),
     * the balance rises by the charged amount and the coupon used is spent. False if no order waits.
     */
    public boolean notifyPaid(String orderNumber) {
        for (BackendServer.Customer c : server.customers.values()) {
            for (Map<String, Object> recharge : c.recharges) {
                if (orderNumber.equals(recharge.get("order_number")) && num(recharge.get("status")) == 0) {
                    recharge.put("status", 2);
                    recharge.put("updated_at", now());
                    c.balance += num(recharge.get("recharge_amount"));
                    Map<String, Object> coupon = coupon(c, (String) recharge.get("code_number"));
                    if (coupon != null) {
                        coupon.put("status", 2);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, Object> coupon(BackendServer.Customer c, String code) {
        for (Map<String, Object> coupon : c.coupons) {
            if (coupon.get("code_number") != null && coupon.get("code_number").equals(code)) {
                return coupon;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        List<Map<String, Object>> copy;
        synchronized (list) {
            copy = new ArrayList<>(list);
        }
        Collections.reverse(copy);
        return copy;
    }

    /** The app counts pages from 0. */
    private static <T> List<T> pageOf(List<T> all, BackendServer.Request r) {
        return page(all, num(r.body("page_index")) + 1, num(r.body("page_size")));
    }

    private static int num(Object o) {
        try {
            return (int) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
