// Part of the backend stand-in (see BackendServer): ride QR code and the bus reader.
package backend;

import static backend.BackendServer.answer;
import static backend.BackendServer.expired;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RideApi {
    /** The lowest balance in fen that gets a QR code (the degraded mode lets no one below it through either). */
    public static final int MIN_BALANCE = 100;
    private final BackendServer server;
    /** The advert the ride result shows: id, picture and link; null for none. */
    public String advId;
    public String picUrl;
    public String linkUrl;
    /** The phone each QR code (by tag) was given to, the newest code of each phone, and the ride paid with a code. */
    private final Map<String, String> phones = new ConcurrentHashMap<>();
    private final Map<String, String> newest = new ConcurrentHashMap<>();
    private final Map<String, String> texts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> rides = new ConcurrentHashMap<>();
    private int orders;

    RideApi(BackendServer server) {
        this.server = server;
        server.on("/payment/getcustomerqrcode", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            if (!c.isRealName()) {
                return fail("2002", "请先实名认证");
            }
            String amount = String.valueOf(c.balance);
            if (c.balance < MIN_BALANCE) {
                return answer("2001", "余额不足，请先充值", map("amount", amount));
            }
            String tag = UUID.randomUUID().toString().replace("-", "");
            String text = r.body("merchant_id") + tag + UUID.randomUUID().toString().replace("-", "");
            phones.put(tag, c.phone);
            newest.put(c.phone, tag);
            texts.put(c.phone, text);
            return ok(map("amount", amount, "tag", tag, "qr_code_txt", text));
        });
        server.on("/payment/checkconsumeorder", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            String tag = r.body("tag");
            if (!c.phone.equals(phones.get(tag))) {
                return fail("2004", "付款码无效");
            }
            Map<String, Object> ride = rides.get(tag);
            if (ride == null) {
                return fail("2003", "等待刷码");
            }
            return ok(map("amount", ride.get("trade_amount"), "order_number", ride.get("order_number"),
                    "adv_id", advId, "pic_url", picUrl, "link_url", linkUrl));
        });
    }

    /** The text of the QR code last given to the phone, as the bus reader scans it; null if none. */
    public String qrText(String phone) {
        return texts.get(phone);
    }

    /**
     * The bus reader scans the QR code last given to the phone and takes the fare: the balance falls by it and
     * a buy order is added to the customer's consumes. Returns that order.
     */
    public synchronized Map<String, Object> busReaderTakesFare(String phone, int fen) {
        BackendServer.Customer c = server.customers.get(phone);
        String tag = newest.get(phone);
        if (c == null || tag == null || rides.containsKey(tag)) {
            throw new IllegalStateException("no unused QR code shown by " + phone);
        }
        c.balance -= fen;
        Date now = new Date();
        Map<String, Object> ride = map("trade_amount", String.valueOf(fen), "status", 1,
                "pos_transaction_time", new SimpleDateFormat("yyyyMMddHHmmss").format(now),
                "order_number", new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%08d", ++orders));
        c.consumes.add(ride);
        rides.put(tag, ride);
        return ride;
    }
}
