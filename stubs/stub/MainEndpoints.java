/* Part of the app server's stand-in (see StubServer): the logged-in member and the main screen. */
package stub;

import static stub.StubServer.row;

public class MainEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
        StubServer.Endpoint loginUserData = request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            // Height and parameters are numbers to the app (MyProfileFragment parses them; a
            // height of 0 is its "not set"): a member who never set them gets 0.
            return row("SUCCESS", me.nickname, me.sex, me.address, me.countryCd, me.id, me.birthday,
                    me.mail, me.password, me.message.replace("\n", "||"), orZero(me.height),
                    orZero(me.params[0]), orZero(me.params[1]), orZero(me.params[2]), orZero(me.params[3]),
                    server.photo(me), me.uid, me.points, me.lastLogin, me.openLocation);
        };
        server.on("getLoginUserData", loginUserData);
        server.on("getUnreadCount", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            int unread = 0;
            for (Store.Thread thread : store.threads) {
                if (thread.has(me.id)) {
                    for (Store.Message message : thread.messages) {
                        if (message.from != me.id && !message.read) {
                            unread++;
                        }
                    }
                }
            }
            return row("SUCCESS", unread);
        });
        server.on("checkNews", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            boolean fresh = me.newsSeen < store.news.size();
            me.newsSeen = store.news.size();
            return row("SUCCESS", fresh ? "1" : "0");
        });
        server.on("registerDeviceToken", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            me.fcmToken = request.get("token");
            return "SUCCESS";
        });
    }

    static String orZero(String number) {
        return number.isEmpty() ? "0" : number;
    }
}
