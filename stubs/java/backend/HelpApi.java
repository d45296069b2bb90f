// Part of the backend stand-in (see BackendServer): help questions, feedback, lost property.
package backend;

import static backend.BackendServer.expired;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpApi {
    private final BackendServer server;
    /** Help categories {id, name}, questions {id, parent_id, question, answer}, lost items {id, title, created_at, content}. */
    public final List<Map<String, Object>> categories = new ArrayList<>();
    public final List<Map<String, Object>> questions = new ArrayList<>();
    public final List<Map<String, Object>> lostItems = new ArrayList<>();
    /** Feedback received, oldest first. */
    public final List<Suggestion> suggestions = new ArrayList<>();

    /** One feedback: who sent it, its text and the bytes of its pictures. */
    public static class Suggestion {
        public String phone;
        public String content;
        public final List<byte[]> images = new ArrayList<>();
    }

    HelpApi(BackendServer server) {
        this.server = server;
        server.on("/Customer/GetQuestionClassify", r -> ok(map("question_list",
                page(categories, Integer.parseInt(r.body("page_index")) + 1, Integer.parseInt(r.body("page_size"))))));
        server.on("/Customer/GetQuestionList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> q : questions) {
                if (q.get("parent_id").toString().equals(r.body("parent_id"))) {
                    list.add(map("id", q.get("id"), "question", q.get("question")));
                }
            }
            return ok(map("question_list", page(list, Integer.parseInt(r.body("page_index")) + 1, Integer.parseInt(r.body("page_size")))));
        });
        server.on("/Customer/GetQuestionDetail", r -> {
            Map<String, Object> q = byId(questions, r.body("id"));
            return q == null ? fail("1001", "问题不存在") : ok(map("question", q.get("question"), "answer", q.get("answer")));
        });
        server.on("/Card/Suggestions", r -> {
            BackendServer.Customer c = server.customerOf(r);
            if (c == null) {
                return expired();
            }
            if (r.body("content").isEmpty()) {
                return fail("1001", "描述不能为空");
            }
            Suggestion s = new Suggestion();
            s.phone = c.phone;
            s.content = r.body("content");
            s.images.addAll(r.files);
            synchronized (suggestions) {
                suggestions.add(s);
            }
            return ok(null);
        });
        server.on("/Card/LostProperty", r -> {
            if ("1".equals(r.body("type"))) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> item : page(lostItems, Integer.parseInt(r.body("page_index")) + 1, Integer.parseInt(r.body("page_size")))) {
                    list.add(map("id", item.get("id"), "title", item.get("title"), "created_at", item.get("created_at")));
                }
                return ok(map("propertyList", list));
            }
            Map<String, Object> item = byId(lostItems, r.body("id"));
            return item == null ? fail("1001", "失物不存在") : ok(map("result",
                    map("title", item.get("title"), "created_at", item.get("created_at"), "content", item.get("content"))));
        });
    }

    /** Adds a help category; returns its id. */
    public int addCategory(String name) {
        int id = categories.size() + 1;
        categories.add(map("id", id, "name", name));
        return id;
    }

    /** Adds a question with its answer (HTML) to a category; returns its id. */
    public int addQuestion(int categoryId, String question, String answer) {
        int id = questions.size() + 1;
        questions.add(map("id", id, "parent_id", categoryId, "question", question, "answer", answer));
        return id;
    }

    /** Adds a lost item (content in HTML); returns its id. */
    public int addLostItem(String title, String createdAt, String content) {
        int id = lostItems.size() + 1;
        lostItems.add(map("id", id, "title", title, "created_at", createdAt, "content", content));
        return id;
    }

    private static Map<String, Object> byId(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) {
            if (m.get("id").toString().equals(id)) {
                return m;
            }
        }
        return null;
    }
}
