/* Part of the app server's stand-in (see StubServer): points, actions' costs and point products. */
package stub;

import static stub.StubServer.row;

public class PointEndpoints {

    /** What an action costs (Store.actionCosts) until a test or the operator sets other prices. */
    static void register(StubServer server) {
        Store store = server.store;
        store.actionCosts.put(0, 0);   // board list
        store.actionCosts.put(1, 0);   // member search
        store.actionCosts.put(3, 0);   // board post
        store.actionCosts.put(4, 10);  // a board post's image
        store.actionCosts.put(5, 20);  // a board post's video
        store.actionCosts.put(6, 5);   // a member's full photo
        store.actionCosts.put(9, 10);  // a message
        store.actionCosts.put(14, 50); // setting a member free (limit)
        server.on("getActionPoint", request -> {
            if (store.byKey(request.get("key")) == null) {
                return row("FAILED", "ログインしてください。");
            }
            return row("SUCCESS", cost(store, request.getInt("action")));
        });
        server.on("getActionPointSummary", request -> {
            if (store.byKey(request.get("key")) == null) {
                return row("FAILED", "ログインしてください。");
            }
            return row("SUCCESS", cost(store, request.getInt("mode")));
        });
        server.on("usePoint", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return row("FAILED", "ログインしてください。");
            }
            String refused = charge(me, request.getInt("point"));
            return refused != null ? refused : row("SUCCESS", me.points);
        });
    }

    static int cost(Store store, int action) {
        return store.actionCosts.getOrDefault(action, 0);
    }

    /** Takes the points from the member; the FAILED reply (GERROR) when they are not enough, else null. */
    static String charge(Store.User me, int points) {
        if (points > me.points) {
            return row("FAILED", "ポイントが足りません。", "GERROR");
        }
        me.points -= points;
        return null;
    }
}
