// Part of the backend stand-in (see BackendServer): login codes, login, customer info, phone change, real name, agreement.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomerApi {
    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    /** The last code sent to each phone. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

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
