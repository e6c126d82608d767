/* Part of the app server's stand-in (see StubServer): my page, my profile, settings, help, inquiry, documents, mail address, takeover and secession. */
package stub;

import static stub.StubServer.row;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class AccountEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
        seed(store);
        server.on("registerUser", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            String birthday = request.get("birthday");
            if (request.get("nickName").trim().isEmpty() || request.get("address").isEmpty()
                    || !birthday.matches("\\d{4}-\\d{2}-\\d{2}") || birthday.startsWith("0000")) {
                return row("FAILED", "入力されていない項目があります。");
            }
            me.nickname = request.get("nickName");
            me.address = request.get("address");
            me.countryCd = request.get("countryCd");
            me.birthday = birthday;
            me.latitude = request.get("latitude");
            me.longitude = request.get("longitude");
            me.registered = true;
            return "SUCCESS";
        });
        server.on("registerProfile", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            String[] params = {request.get("param1"), request.get("param2"), request.get("param3"), request.get("param4")};
            if (!request.get("height").matches("\\d+") || !String.join("", params).matches("\\d{4}")) {
                return row("FAILED", "プロフィールの値が正しくありません。");
            }
            me.message = URLDecoder.decode(request.get("comment"), StandardCharsets.UTF_8);
            me.height = request.get("height");
            System.arraycopy(params, 0, me.params, 0, 4);
            if (request.files.containsKey("picture")) {
                me.picture = store.keep(request.files.get("picture"));
            }
            return "SUCCESS";
        });
        server.on("updateOpenLocation", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            me.openLocation = request.getInt("openLocation") == 1 ? 1 : 0;
            return "SUCCESS";
        });
        server.on("updateSettings", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            me.lockLocation = request.getInt("lockLocation") == 1 ? 1 : 0;
            return "SUCCESS";
        });
        server.on("registMailAddress", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            String mail = request.get("mail").trim();
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return row("FAILED", "メールアドレスが正しくありません。");
            }
            for (Store.User other : store.users.values()) {
                if (other != me && mail.equalsIgnoreCase(other.mail)) {
                    return row("FAILED", "このメールアドレスは既に使われています。");
                }
            }
            me.mail = mail;
            me.password = request.get("password");
            return "SUCCESS";
        });
        // Takeover: the account with this mail and password moves to the device that asks.
        server.on("succeedMailLogin", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            Store.User account = null;
            for (Store.User user : store.users.values()) {
                if (!user.mail.isEmpty() && user.mail.equalsIgnoreCase(request.get("mail").trim())
                        && user.password.equals(request.get("password"))) {
                    account = user;
                }
            }
            if (account == null) {
                return row("FAILED", "メールアドレスまたはパスワードが違います。");
            }
            if (account != me) {
                account.androidId = me.androidId;
                me.androidId = null;
            }
            account.key = UUID.randomUUID().toString();
            return row("SUCCESS", account.uid, account.key, account.registered ? "1" : "0");
        });
        server.on("getArticleContents", request -> {
            if (store.byKey(request.get("key")) == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            String article = store.articles.get(request.getInt("articleCd"));
            return article == null ? row("FAILED", "ページが見つかりません。") : row("SUCCESS", article);
        });
        server.on("getSecessionOptions", request -> {
            if (store.byKey(request.get("key")) == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            StringBuilder rows = new StringBuilder();
            for (Map.Entry<Integer, String> reason : store.secessionReasons.entrySet()) {
                rows.append(row(reason.getKey(), reason.getValue())).append('\n');
            }
            return rows.toString();
        });
        // Leaving: the profile goes (the device and its UID stay, to register again), the reason stays.
        server.on("secede", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            if (!store.secessionReasons.containsKey(request.getInt("reason"))) {
                return row("FAILED", "理由を選んでください。");
            }
            me.secessionReason = request.getInt("reason");
            me.registered = false;
            me.nickname = "";
            me.message = "";
            me.picture = "";
            me.mail = "";
            me.password = "";
            return "SUCCESS";
        });
        server.on("getHelpContents", request -> {
            if (store.byKey(request.get("key")) == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < store.help.size(); i++) {
                rows.append(row(i + 1, store.help.get(i)[0], store.help.get(i)[1].replace("\n", "||"))).append('\n');
            }
            return rows.toString();
        });
        server.on("sendInquiry", request -> {
            Store.User me = store.byKey(request.get("key"));
            if (me == null) {
                return StubServer.NOT_LOGGED_IN;
            }
            if (request.get("text").trim().isEmpty()) {
                return row("FAILED", "お問い合わせ内容を入力してください。");
            }
            store.inquiries.add(new String[] {String.valueOf(me.id), request.get("text")});
            return "SUCCESS";
        });
    }

    /** The operator's documents, help entries and reasons for leaving. */
    static void seed(Store store) {
        store.articles.put(0, "<h3>利用規約</h3>\n第1条 本サービスは18歳以上の独身の方がご利用いただけます。\n"
                + "第2条 詳しくは<a href=\"https://service.example/terms/\">利用規約の全文</a>をご覧ください。");
        store.articles.put(1, "<h3>プライバシーポリシー</h3>\n取得した個人情報は本サービスの提供のためにのみ利用します。\n"
                + "お問い合わせは<a href=\"https://service.example/privacy/\">こちら</a>から。");
        store.articles.put(2, "<h3>特定商取引法に基づく表記</h3>\n販売事業者: Obteno運営事務局\n"
                + "所在地: <a href=\"https://service.example/company/\">運営会社のページ</a>をご覧ください。");
        store.help.add(new String[] {"ポイントとは", "メッセージの送信や写真の閲覧に使います。\nポイント画面から購入できます。"});
        store.help.add(new String[] {"退会するには", "設定画面の「退会する」から手続きできます。"});
        store.help.add(new String[] {"機種変更のとき", "メールアドレスを登録し、新しい端末で「アカウント引き継ぎ」を行ってください。"});
        store.secessionReasons.put(1, "恋人ができた");
        store.secessionReasons.put(2, "使い方がわからない");
        store.secessionReasons.put(3, "その他");
    }
}
