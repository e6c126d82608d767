/* Part of the app server's stand-in (see StubServer): the calls of the app's start chain. */
package stub;

import static stub.StubServer.row;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class StartEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
        server.on("getAndroidHome", request -> {
            store.reportedVersion = request.get("version");
            return row("SUCCESS", older(store.reportedVersion, store.requiredVersion) ? "1" : "0");
        });
        server.on("checkVersion", request ->
                older(store.reportedVersion, store.requiredVersion) ? row("SUCCESS", store.updateText) : "SUCCESS");
        server.on("checkFunction", request ->
                row("SUCCESS", store.functionAvailable ? "1" : "0", store.functionEnabled ? "1" : "0"));
        server.on("activateUser", request -> {
            Store.User known = store.byAndroidId(request.get("androidId"));
            if (known != null) {
                return row("SUCCESS", "PREVIOUS_ID", known.uid, known.registered ? "1" : "0");
            }
            return row("SUCCESS", store.newUser(request.get("androidId")).uid);
        });
        server.on("initUser", request -> {
            Store.User user = store.users.get(uidOf(request.get("op"), store));
            if (user == null) {
                return "MISSING";
            }
            user.key = UUID.randomUUID().toString();
            user.lastLogin = Store.now();
            String reply = row("SUCCESS", user.key, user.uid);
            if (user.notice != null) {
                reply = row(reply, user.notice);
                user.notice = null;
            }
            return reply;
        });
    }

    /**
     * The UID that a login token carries. The token is a digit d, the first d characters of the
     * Base64 text, one inserted character, then the rest of it; the decoded text is one random
     * character, the UID, the time of the request and one more character. The stored UID that the
     * text after the first character starts with is the one.
     */
    static String uidOf(String op, Store store) {
        if (op == null || op.isEmpty() || !Character.isDigit(op.charAt(0))) {
            return null;
        }
        int d = op.charAt(0) - '0';
        String rest = op.substring(1);
        if (rest.length() <= d) {
            return null;
        }
        String encoded = rest.substring(0, d) + rest.substring(d + 1);
        String plain;
        try {
            plain = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String found = null;
        for (String uid : store.users.keySet()) {
            if (plain.startsWith(uid, 1) && (found == null || uid.length() > found.length())) {
                found = uid;
            }
        }
        return found;
    }

    /** Whether dotted version a is older than b; a missing version counts as current. */
    static boolean older(String a, String b) {
        if (a == null || a.isEmpty()) {
            return false;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }
}
