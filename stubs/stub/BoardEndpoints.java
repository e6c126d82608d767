/* Part of the app server's stand-in (see StubServer): the bulletin board. */
package stub;

import static stub.StubServer.age;
import static stub.StubServer.area;
import static stub.StubServer.row;
import static stub.StubServer.text;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class BoardEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
        store.categories.put(1, "雑談");
        store.categories.put(2, "趣味");
        store.categories.put(3, "恋愛相談");
        store.categories.put(4, "お出かけ");
        server.on("getBoardCategories", request -> {
            if (store.byKey(request.get("key")) == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            StringBuilder rows = new StringBuilder();
            store.categories.forEach((id, name) -> rows.append(row(id, name)).append('\n'));
            return rows.toString();
        });
        // The filters come as the list sends them: "category" is the area number, "matchProfile"
        // the category id, "attachment" 0 with image or 1 with video; the list costs the price of
        // action 0 (board list).
        server.on("searchBoards", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return row("FAILED", "ログインしてください。", "ERROR");
            }
            String refused = PointEndpoints.charge(store, me, 0);
            if (refused != null) {
                return refused;
            }
            StringBuilder rows = new StringBuilder();
            for (int i = store.posts.size() - 1; i >= 0; i--) {
                Store.Post post = store.posts.get(i);
                Store.User writer = store.byId(post.writer);
                if (writer == null || me.blocks.contains(writer.id)
                        || !matches(request.get("category"), request.get("matchProfile"), request.get("attachment"), post, writer)) {
                    continue;
                }
                rows.append(row(post.id, post.category, writer.sex, age(writer), area(writer),
                        server.photo(writer), post.date, store.categories.getOrDefault(post.category, ""), post.replies,
                        text(post.title), writer.id, writer.nickname, !post.image.isEmpty() ? 1 : !post.video.isEmpty() ? 2 : 0))
                        .append('\n');
            }
            return rows.toString();
        });
        // A comment on a post (from the list) or a reply to it (from the detail): a message to the
        // writer in their thread, at the price of action 9 (a message).
        server.on("sendMessage", request -> {
            Store.User me = store.byKey(request.get("key"));
            Store.User to = store.byId(request.getInt("userId"));
            if (me == null || to == null) {
                return row("FAILED", "送信できませんでした。");
            }
            if (request.get("text") == null || request.get("text").isEmpty()) {
                return row("FAILED", "メッセージを入力してください。");
            }
            String refused = PointEndpoints.charge(store, me, 9);
            if (refused != null) {
                return refused;
            }
            Store.Message message = MessageEndpoints.send(store, me.id, to.id, request.get("text"));
            for (Store.Post post : store.posts) {
                if (String.valueOf(post.id).equals(request.get("postId"))) {
                    post.replies++;
                }
            }
            return row("SUCCESS", message.id);
        });
        server.on("reportUser", request -> {
            Store.User me = store.byKey(request.get("key"));
            Store.User user = store.byId(request.getInt("userId"));
            if (me == null || user == null) {
                return row("FAILED", "通報できませんでした。");
            }
            if (!me.reports.add(user.id)) {
                return row("FAILED", "既に通報しています。");
            }
            return "SUCCESS";
        });
        // A new post: title and body come percent-encoded; it costs the price of action 3 (board
        // post); the picture or movie part is kept with it.
        server.on("registBoard", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            String title = URLDecoder.decode(request.get("title"), StandardCharsets.UTF_8).trim();
            String body = URLDecoder.decode(request.get("body"), StandardCharsets.UTF_8).trim();
            int category = Integer.parseInt(request.get("categoryId"));
            if (title.isEmpty() || body.isEmpty() || !store.categories.containsKey(category)) {
                return row("FAILED", "カテゴリー、タイトルと本文を入力してください。");
            }
            String refused = PointEndpoints.charge(store, me, 3);
            if (refused != null) {
                return refused;
            }
            Store.Post post = new Store.Post((int) store.nextId(), me.id, category, title, body);
            if (request.files.containsKey("picture")) {
                post.image = store.keep(request.files.get("picture"));
            }
            if (request.files.containsKey("movie")) {
                post.video = store.keep(request.files.get("movie"));
            }
            store.posts.add(post);
            return row("SUCCESS", post.id);
        });
    }

    private static boolean matches(String area, String category, String attachment, Store.Post post, Store.User writer) {
        if (area != null) {
            String name = Store.PREFECTURES.get(Integer.parseInt(area));
            if (name.equals("海外") ? writer.countryCd.equals("JP") : !writer.address.contains(name)) {
                return false;
            }
        }
        if (category != null && post.category != Integer.parseInt(category)) {
            return false;
        }
        return attachment == null || (attachment.equals("0") ? !post.image.isEmpty() : !post.video.isEmpty());
    }
}
