/* Part of the app server's stand-in (see StubServer): message threads, chat and the operator's notices. */
package stub;

import static stub.StubServer.age;
import static stub.StubServer.area;
import static stub.StubServer.row;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MessageEndpoints {

    /** Messages on one page of a chat (ChatFragment asks for more past this many). */
    static final int PAGE = 50;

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
            String refused = PointEndpoints.charge(store, me, 9);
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
        // One row a thread, the latest first: id, type, partner, name, summary, area, updated,
        // title, photo, favorite, read ("0" unread), letter (a message came in), sex, age.
        server.on("getAllMessages", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            List<Store.Thread> threads = new ArrayList<>();
            for (Store.Thread thread : store.threads) {
                if (thread.has(me.id) && !thread.messages.isEmpty()) {
                    threads.add(thread);
                }
            }
            threads.sort(Comparator.comparingLong((Store.Thread t) -> last(t).id).reversed());
            StringBuilder rows = new StringBuilder();
            for (Store.Thread thread : threads) {
                Store.Message last = last(thread);
                boolean letter = false;
                boolean unread = false;
                for (Store.Message message : thread.messages) {
                    letter |= message.from != me.id;
                    unread |= message.from != me.id && !message.read;
                }
                Store.User partner = store.byId(thread.partnerOf(me.id));
                String summary = last.text.replace("\n", "||");
                String title = thread.title.isEmpty() ? summary : thread.title;
                if (partner == null) {
                    rows.append(row(thread.id, thread.type, "", "", summary, "", last.date, title, "",
                            0, unread ? 0 : 1, letter ? 1 : 0, 0, 0)).append('\n');
                } else {
                    rows.append(row(thread.id, thread.type, partner.id, name(partner), summary, area(partner),
                            last.date, title, server.photo(partner), me.favorites.contains(partner.id) ? 1 : 0,
                            unread ? 0 : 1, letter ? 1 : 0, partner.sex, MainEndpoints.orZero(age(partner)))).append('\n');
                }
            }
            return rows.toString();
        });
        // The thread goes for both members (this stand-in keeps no per-member copies).
        server.on("deleteMessages", request -> {
            Store.User me = store.byKey(request.get("key"));
            Store.Thread thread = thread(store, me, Long.parseLong(request.get("threadId")));
            if (thread == null || thread.type != request.getInt("type")) {
                return row("FAILED", "メッセージが見つかりません。");
            }
            store.threads.remove(thread);
            return "SUCCESS";
        });
        server.on("getMessageCount", request -> {
            Store.Thread thread = thread(store, store.byKey(request.get("key")), Long.parseLong(request.get("messageId")));
            if (thread == null) {
                return row("FAILED", "メッセージが見つかりません。");
            }
            return row("SUCCESS", thread.messages.size());
        });
        server.on("getPartnerId", request -> {
            Store.User me = store.byKey(request.get("key"));
            Store.Thread thread = thread(store, me, Long.parseLong(request.get("messageId")));
            if (thread == null) {
                return row("FAILED", "メッセージが見つかりません。");
            }
            return row("SUCCESS", thread.partnerOf(me.id));
        });
        // The chat's header: name, sex, photo.
        server.on("getUserInfo", request -> {
            Store.User user = store.byId(request.getInt("userId"));
            if (store.byKey(request.get("key")) == null || user == null) {
                return row("FAILED", "このユーザーは見つかりません。");
            }
            return row("SUCCESS", name(user), user.sex, server.photo(user));
        });
        server.on("getMessages", request -> page(server, request, 2));
        server.on("getMessageDetail", request -> page(server, request, 3));
    }

    /**
     * A page of a thread's messages, the newest first, one row each: id, sender, "1" from the
     * partner, text, date (yyyy/MM/dd HH:mm:ss), image, movie, read, "1" paid text. The reader has
     * now read the partner's messages on it.
     */
    static String page(StubServer server, Request request, int type) {
        Store.User me = server.store.byKey(request.get("key"));
        Store.Thread thread = thread(server.store, me, Long.parseLong(request.get("messageId")));
        int from = request.getInt("page") * PAGE;
        if (thread == null || thread.type != type || from >= thread.messages.size()) {
            return row("FAILED", "メッセージが見つかりません。");
        }
        StringBuilder rows = new StringBuilder();
        for (int i = thread.messages.size() - 1 - from; i >= 0 && i >= thread.messages.size() - from - PAGE; i--) {
            Store.Message message = thread.messages.get(i);
            rows.append(row(message.id, message.from, message.from != me.id ? 1 : 0, message.text.replace("\n", "||"),
                    message.date.replace('-', '/'), server.url(message.image), server.url(message.video),
                    message.read ? 1 : 0, message.paid ? 1 : 0)).append('\n');
            message.read |= message.from != me.id;
        }
        return rows.toString();
    }

    /** The member's thread (chat or notice) with this id, or null. */
    static Store.Thread thread(Store store, Store.User me, long id) {
        for (Store.Thread thread : store.threads) {
            if (me != null && thread.id == id && thread.has(me.id)) {
                return thread;
            }
        }
        return null;
    }

    static Store.Message last(Store.Thread thread) {
        return thread.messages.get(thread.messages.size() - 1);
    }

    /** A member's name as the server shows it, with the sex's mark (the app takes it off). */
    static String name(Store.User user) {
        return user.nickname + (user.sex == 1 ? "♀" : "♂");
    }

    /** Adds a message from one member to another, in their thread (made on the first message). */
    public static Store.Message send(Store store, int from, int to, String text) {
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

    /** Adds the operator's notice to a member: a type 3 thread from 0. */
    public static Store.Thread notice(Store store, int to, String title, String text) {
        Store.Thread thread = new Store.Thread(store.nextId(), 3, 0, to);
        thread.title = title;
        thread.messages.add(new Store.Message(store.nextId(), 0, text));
        store.threads.add(thread);
        return thread;
    }
}
