// Part of the backend stand-in (see BackendServer): the app's version, system status, cities, news and notices.
package backend;

import static backend.BackendServer.expired;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppApi {
    private final BackendServer server;
    /** The newest version: its code (compared with the app's versionCode), name, detail and archive. */
    public String versionCode = "1";
    public String versionName = "1.0";
    public String versionDetail = "";
    public byte[] archive = new byte[0];
    /** What app/update answers instead of the version, e.g. "3009" to ask for the system status; null for none. */
    public String updateCode;
    /** app/update fails with an HTTP error (the service is down). */
    public boolean updateDown;
    /** app/systemstatus: "01" network trouble, "02" and "03" degraded modes; "00" normal. */
    public String systemStatus = "00";
    /** The cities served (merchant_id, gaode_citycode, name). */
    public final List<Map<String, Object>> merchants = new ArrayList<>();
    /** News items (id, type, merchant_id, picturet, title, sub_title, created_at, content), newest first. */
    public final List<Map<String, Object>> news = new ArrayList<>();
    /** Notices sent to each phone (ordinal_id, title, content, notice_Time), oldest first. */
    public final Map<String, List<Map<String, Object>>> notices = new ConcurrentHashMap<>();

    AppApi(BackendServer server) {
        this.server = server;
        server.on("/app/update", r -> {
            if (updateDown) {
                throw new IllegalStateException("update service down");
            }
            return updateCode != null ? fail(updateCode, "系统降级")
                    : ok(map("code", versionCode, "version", versionName, "detail", versionDetail,
                    "download", "https://update.example:8001/app/download/HTBus.apk"));
        });
        server.on("/app/download/HTBus.apk", r -> archive);
        server.on("/app/systemstatus", r -> ok(map("code", systemStatus)));
        server.on("/app/getmerchant", r -> ok(map("merchants", merchants)));
        server.on("/Card/News", r -> {
            int type = r.body.get("type").getAsInt();
            int merchant = r.body.get("merchant_id").getAsInt();
            if (type == 2) {
                for (Map<String, Object> n : news) {
                    if (n.get("id").equals(r.body.get("id").getAsInt())) {
                        return ok(map("result", map("title", n.get("title"), "created_at", n.get("created_at"), "content", n.get("content"))));
                    }
                }
                return fail("2001", "新闻不存在");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> n : news) {
                if (n.get("type").equals(type) && n.get("merchant_id").equals(merchant)) {
                    list.add(n);
                }
            }
            // page_index counts from 0
            list = page(list, r.body.get("page_index").getAsInt() + 1, r.body.get("page_size").getAsInt());
            return ok(map(type == 1 ? "hotList" : "mainList", list));
        });
        server.on("/Card/GetNoticeMessage", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            int lastId = r.body.get("last_id").getAsInt();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> n : notices.getOrDefault(c.phone, new ArrayList<>())) {
                if ((Integer) n.get("ordinal_id") > lastId) {
                    list.add(n);
                }
            }
            return ok(list);
        });
    }

    /** A city the backend serves. */
    public void addMerchant(int merchantId, int cityCode, String name) {
        merchants.add(map("merchant_id", String.valueOf(merchantId), "gaode_citycode", String.valueOf(cityCode), "name", name));
    }

    /** A news item of a type (0 main banner, 1 hot news, 3 ad banner, 4 mall banner) for a city; returns its id. */
    public int addNews(int type, int merchantId, String title, String content) {
        int id = news.size() + 1;
        news.add(0, map("id", id, "type", type, "merchant_id", merchantId, "picturet", "http://img.example/" + id + ".png",
                "title", title, "sub_title", title + "摘要", "created_at", "2026-12-" + (10 + id % 20), "content", content));
        return id;
    }

    /** A notice to the customer with this phone; returns its ordinal id. */
    public int addNotice(String phone, String title, String content) {
        List<Map<String, Object>> list = notices.computeIfAbsent(phone, p -> new ArrayList<>());
        int id = list.size() + 1;
        list.add(map("ordinal_id", id, "title", title, "content", content, "notice_Time", "2026-12-13 0" + (id % 10) + ":00"));
        return id;
    }
}
