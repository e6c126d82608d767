/* Part of the app server's stand-in (see StubServer): member search, profiles, likes, favorites, blocks and reports. */
package stub;

import static stub.StubServer.age;
import static stub.StubServer.area;
import static stub.StubServer.row;
import static stub.StubServer.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class SearchEndpoints {

    /** A member counts as online this long after a log-in. */
    static final long ONLINE_MILLIS = 30 * 60 * 1000;

    static void register(StubServer server) {
        Store store = server.store;
        server.on("searchUsers", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                // The list reads a FAILED reply's third field whatever it says: DUMMY, show the text.
                return row("FAILED", "ログインしてください。", "DUMMY");
            }
            // The search right after the conditions are saved carries their point (other searches
            // 0): that one is the paid member search, action 1.
            String refused = request.getInt("point") > 0 ? PointEndpoints.charge(store, me, 1) : null;
            if (refused != null) {
                return refused;
            }
            double latitude = number(request.get("latitude"), number(me.latitude, 0));
            double longitude = number(request.get("longitude"), number(me.longitude, 0));
            List<Store.User> found = new ArrayList<>();
            for (Store.User user : store.users.values()) {
                if (user != me && user.registered && !hidden(me, user) && matches(user, request)) {
                    found.add(user);
                }
            }
            int order = request.getInt("order");
            if (order == 0) {
                found.sort(Comparator.comparingDouble(user -> distance(latitude, longitude, user)));
            } else {
                found.sort(Comparator.comparing((Store.User user) -> order == 1 ? user.lastLogin : user.created)
                        .thenComparingInt(user -> user.id).reversed());
            }
            StringBuilder reply = new StringBuilder();
            for (Store.User user : found) {
                reply.append(row(user.id, user.nickname, user.sex, server.photo(user), text(user.message), age(user),
                        number(user.latitude, 0), number(user.longitude, 0), distance(latitude, longitude, user),
                        online(user) ? "1" : "0", area(user))).append('\n');
            }
            return reply.toString();
        });
        server.on("getLikeList", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            StringBuilder reply = new StringBuilder();
            for (int id : me.likes) {
                Store.User user = store.byId(id);
                if (user != null) {
                    reply.append(row(user.id, user.nickname)).append('\n');
                }
            }
            return reply.toString();
        });
        server.on("addLike", request -> toggle(store, request, true, me -> me.likes));
        server.on("removeLike", request -> toggle(store, request, false, me -> me.likes));
        server.on("addFavorite", request -> toggle(store, request, true, me -> me.favorites));
        server.on("removeFavorite", request -> toggle(store, request, false, me -> me.favorites));
        server.on("postLike", request -> {
            Store.User me = store.byKey(request.get("key"));
            return toggle(store, request, me == null || !me.favorites.contains(request.getInt("userId")), user -> user.favorites);
        });
        server.on("getFavorites", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            StringBuilder reply = new StringBuilder();
            for (int id : me.favorites) {
                Store.User user = store.byId(id);
                if (user == null) {
                    continue;
                }
                reply.append(row(user.id, user.nickname, "", area(user), text(user.message), server.photo(user),
                        user.sex, age(user))).append('\n');
            }
            return reply.toString();
        });
        server.on("getUserData", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return row("FAILED", "ログインしてください。", "DUMMY");
            }
            Store.User user = store.byId(request.getInt("id"));
            if (user == null || user.blocks.contains(me.id)) {
                return row("FAILED", "このユーザーは退会したか、表示できません。", "DUMMY");
            }
            String picture = server.url(user.picture);
            String reply = row("SUCCESS", user.nickname, user.sex, area(user), user.birthday, text(user.message),
                    user.height, user.params[0], user.params[1], user.params[2], user.params[3], "", picture, picture, "",
                    flag(me.favorites.contains(user.id)), flag(me.freed.contains(user.id)),
                    flag(me.blocks.contains(user.id) || me.reports.contains(user.id)));
            String postId = request.get("postId");
            if (postId != null) {
                Store.Post post = null;
                for (Store.Post p : store.posts) {
                    if (String.valueOf(p.id).equals(postId)) {
                        post = p;
                    }
                }
                if (post == null) {
                    return row("FAILED", "この投稿は削除されました。", "DUMMY");
                }
                String image = server.url(post.image);
                // 18 unread, 19 the title, 20 the body, 21 image, 22 its thumbnail, 23 video.
                reply = row(reply, "", text(post.title), text(post.body), image, image, server.url(post.video));
            }
            return reply;
        });
        server.on("sendFreeUser", request -> {
            Store.User me = store.byKey(request.get("key"));
            Store.User user = store.byId(request.getInt("userId"));
            if (me == null || user == null) {
                return row("FAILED", "このユーザーは退会しました。");
            }
            if (me.freed.contains(user.id)) {
                return row("FAILED", "設定済みです。");
            }
            String refused = PointEndpoints.charge(store, me, 14);
            if (refused != null) {
                return refused;
            }
            me.freed.add(user.id);
            return row("SUCCESS", me.points);
        });
        server.on("sendWarning", request -> mark(store, request, me -> me.reports));
        server.on("blockUser", request -> mark(store, request, me -> me.blocks));
    }

    interface Members {
        Set<Integer> of(Store.User me);
    }

    /** Adds the member to, or takes them from, one of the caller's sets. */
    static String toggle(Store store, Request request, boolean add, Members set) {
        Store.User me = store.byKey(request.get("key"));
        Store.User user = store.byId(request.getInt("userId"));
        if (me == null || user == null || user == me) {
            return row("FAILED", "このユーザーは選べません。");
        }
        if (add ? !set.of(me).add(user.id) : !set.of(me).remove(user.id)) {
            return row("FAILED", add ? "登録済みです。" : "登録されていません。");
        }
        return "SUCCESS";
    }

    /** Adds the member to one of the caller's sets (reports, blocks); again is no fault. */
    static String mark(Store store, Request request, Members set) {
        Store.User me = store.byKey(request.get("key"));
        Store.User user = store.byId(request.getInt("userId"));
        if (me == null || user == null || user == me) {
            return row("FAILED", "このユーザーは選べません。");
        }
        set.of(me).add(user.id);
        return "SUCCESS";
    }

    /** Members that either side has blocked don't see each other. */
    static boolean hidden(Store.User me, Store.User user) {
        return me.blocks.contains(user.id) || user.blocks.contains(me.id);
    }

    /** Whether the member passes the search's conditions (an absent field sets none). */
    static boolean matches(Store.User user, Request request) {
        String sex = request.get("sex");
        if (sex != null && user.sex != Integer.parseInt(sex)) {
            return false;
        }
        String area = request.get("area");
        if (area != null && !area(user).contains(Store.PREFECTURES.get(Integer.parseInt(area)))) {
            return false;
        }
        if (!within(age(user), request.get("fromAge"), request.get("toAge"))
                || !within(user.height, request.get("fromHeight"), request.get("toHeight"))) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            String param = request.get("param" + (i + 1));
            if (param != null && !param.equals(user.params[i])) {
                return false;
            }
        }
        String attachment = request.get("attachment");
        if ("0".equals(attachment) && user.picture.isEmpty() || "3".equals(attachment) && user.movie.isEmpty()) {
            return false;
        }
        return true;
    }

    /** Whether the value lies between the bounds that are given; an unknown value passes no bound. */
    static boolean within(String value, String from, String to) {
        if (from == null && to == null) {
            return true;
        }
        if (value.isEmpty()) {
            return false;
        }
        int v = Integer.parseInt(value);
        return (from == null || v >= Integer.parseInt(from)) && (to == null || v <= Integer.parseInt(to));
    }

    static String flag(boolean set) {
        return set ? "1" : "0";
    }

    static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Kilometres between the point and the member's place, rounded to 0.1. */
    static double distance(double latitude, double longitude, Store.User user) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(number(user.latitude, 0));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(number(user.longitude, 0) - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
    }

    static boolean online(Store.User user) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            return System.currentTimeMillis() - format.parse(user.lastLogin).getTime() < ONLINE_MILLIS;
        } catch (ParseException e) {
            return false;
        }
    }
}
