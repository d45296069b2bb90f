// Part of the backend stand-in (see BackendServer): login codes, login, customer info, phone change, real name, agreement.
package backend;

import static backend.BackendServer.expired;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CustomerApi {
    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    /** The last code sent to each phone. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The text APP/Agreement answers. */
    public String agreement = "用户协议";

    CustomerApi(BackendServer server) {
        this.server = server;
        server.on("/customer/sendlogincode", r -> {
            String phone = r.body("phone");
            if (!phone.matches("1\\d{10}")) {
                return fail("1001", "手机号码格式不正确");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("backend: login code for " + phone + " is " + code);
            return ok(null);
        });
        // logs in, making the customer if new; a fresh session ends the one before
        server.on("/customer/verifylogincode", r -> {
            String phone = r.body("phone");
            if (!useCode(phone, r.body("code"))) {
                return fail("1002", "验证码错误");
            }
            BackendServer.Customer c = server.addCustomer(phone);
            c.session = UUID.randomUUID().toString().replace("-", "");
            return ok(map("open_id", c.openid, "session", c.session, "certification", c.isRealName() ? "1" : "0",
                    "amount", String.valueOf(c.balance)));
        });
        server.on("/Customer/GetCustomerInfo", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            // tickets: the coupons not yet used (status 0, or none given)
            long tickets = c.coupons.stream().filter(m -> !(m.get("status") instanceof Number) || ((Number) m.get("status")).intValue() == 0).count();
            return ok(map("certification", c.isRealName() ? 1 : 0, "amount", String.valueOf(c.balance), "mobile", c.phone,
                    "number", tickets, "photo", ""));
        });
        // the code sent to the old phone, before a phone change
        server.on("/customer/verifycode", r -> useCode(r.body("phone"), r.body("code")) ? ok(null) : fail("1002", "验证码错误"));
        server.on("/customer/customerchangemobile", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            String phone = r.body("phone");
            if (server.customers.containsKey(phone)) {
                return fail("1003", "该手机号已注册");
            }
            if (!useCode(phone, r.body("code"))) {
                return fail("1002", "验证码错误");
            }
            server.customers.remove(c.phone);
            c.phone = phone;
            server.customers.put(phone, c);
            return ok(map("mobile", phone));
        });
        server.on("/Card/Authentication", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            if (!r.body("id_card").matches("\\d{17}[\\dXx]")) {
                return fail("1004", "身份证号码格式不正确");
            }
            c.name = r.body("name");
            c.idNumber = r.body("id_card");
            return ok(null);
        });
        server.on("/APP/Agreement", r -> ok(map("agreement", agreement)));
    }

    /** The code last sent to the phone, as the customer would read it in the text message; null if none. */
    public String loginCode(String phone) {
        return codes.get(phone);
    }

    /** Whether the code is the one last sent to the phone; a right code is used up. */
    public boolean useCode(String phone, String code) {
        return code != null && !code.isEmpty() && codes.remove(phone, code);
    }
}
