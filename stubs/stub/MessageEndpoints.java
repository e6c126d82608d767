/* Part of the app server's stand-in (see StubServer): message threads, chat and the operator's notices. */
package stub;

import static stub.StubServer.row;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class MessageEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
        server.on("postMessage", request -> {
            Store.User me = store.byKey(request.get("key"));
            Store.User to = store.byId(Integer.parseInt(request.get("userId")));
            if (me == null || to == null) {
                return row("FAILED", "送信できませんでした。");
            }
            String text = URLDecoder.decode(request.get("text"), StandardCharsets.UTF_8);
            if (text.isEmpty() && request.files.isEmpty()) {
                return row("FAILED", "メッセージを入力してください。");
            }
            String refused = PointEndpoints.charge(me, Integer.parseInt(request.get("point")));
            if (refused != null) {
                return refused;
            }
            Store.Message message = send(store, me.id, to.id, text);
            if (request.files.containsKey("picture")) {
                message.image = store.keep(request.files.get("picture"));
            }
            if (request.files.containsKey("movie")) {
                message.video = store.keep(request.files.get("movie"));
            }
            return row("SUCCESS", message.id);
        });
    }

    /** Adds a message from one member to another, in their thread (made on the first message). */
    static Store.Message send(Store store, int from, int to, String text) {
        Store.Thread thread = null;
        for (Store.Thread t : store.threads) {
            if (t.type == 2 && (t.a == from && t.b == to || t.a == to && t.b == from)) {
                thread = t;
            }
        }
        if (thread == null) {
            thread = new Store.Thread(store.nextId(), 2, from, to);
            store.threads.add(thread);
        }
        Store.Message message = new Store.Message(store.nextId(), from, text);
        thread.messages.add(message);
        return message;
    }
}
