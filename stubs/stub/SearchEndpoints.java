/* Part of the app server's stand-in (see StubServer): member search, profiles, likes, favorites, blocks and reports. */
package stub;

import static stub.StubServer.row;

public class SearchEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
        registerForBoard(server);
    }

    // ---- Written with the board's jobs (branch jobs-board), which need these two calls: the
    // ---- search/profiles endpoints replace this part when they are merged.

    private static void registerForBoard(StubServer server) {
        Store store = server.store;
        // A member's profile; with a postId also that post of theirs: 19 title, 20 body, 21 image,
        // 22 its thumbnail, 23 video. A member or post that is gone answers DUMMY with the reason.
        server.on("getUserData", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return row("FAILED", "ログインしてください。");
            }
            Store.User user = store.byId(request.getInt("id"));
            if (user == null) {
                return row("FAILED", "このユーザーは退会しました。", "DUMMY");
            }
            String picture = server.url(user.picture);
            String reply = row("SUCCESS", user.nickname, user.sex, BoardEndpoints.area(user), user.birthday,
                    BoardEndpoints.cell(user.message), user.height, user.params[0], user.params[1], user.params[2],
                    user.params[3], "", picture, picture, "", me.favorites.contains(user.id) ? "1" : "0", "0",
                    me.blocks.contains(user.id) ? "1" : "0", "");
            String postId = request.get("postId");
            if (postId == null) {
                return reply;
            }
            for (Store.Post post : store.posts) {
                if (String.valueOf(post.id).equals(postId) && post.writer == user.id) {
                    String image = server.url(post.image);
                    return row(reply, BoardEndpoints.cell(post.title), BoardEndpoints.cell(post.body), image, image,
                            server.url(post.video));
                }
            }
            return row("FAILED", "この投稿は削除されました。", "DUMMY");
        });
        server.on("blockUser", request -> {
            Store.User me = store.byKey(request.get("key"));
            Store.User user = store.byId(request.getInt("userId"));
            if (me == null || user == null) {
                return row("FAILED", "ブロックできませんでした。");
            }
            me.blocks.add(user.id);
            return "SUCCESS";
        });
    }
}
