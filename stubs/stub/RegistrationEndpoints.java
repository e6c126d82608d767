/* Part of the app server's stand-in (see StubServer): the entry screen, registration, address and log-in by mail. */
package stub;

import static stub.StubServer.row;
import static stub.StubServer.text;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class RegistrationEndpoints {

    /** The cities the server knows, by prefecture number; a prefecture it has none for answers an empty list. */
    static final Map<Integer, List<String>> CITIES = new LinkedHashMap<>();

    static {
        CITIES.put(1, Arrays.asList("札幌市", "函館市", "旭川市"));
        CITIES.put(13, Arrays.asList("千代田区", "中央区", "港区", "新宿区", "渋谷区", "八王子市"));
        CITIES.put(14, Arrays.asList("横浜市", "川崎市", "相模原市"));
        CITIES.put(26, Arrays.asList("京都市", "宇治市"));
        CITIES.put(27, Arrays.asList("大阪市", "堺市", "豊中市"));
        CITIES.put(40, Arrays.asList("福岡市", "北九州市"));
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("getUnauthArticle", request -> {
            String article = store.articles.get(request.getInt("articleCd"));
            return article == null ? row("FAILED", "記事が見つかりません。") : row("SUCCESS", text(article));
        });
        server.on("getCities", request -> {
            StringBuilder table = new StringBuilder();
            for (String city : CITIES.getOrDefault(request.getInt("prefecture"), List.of())) {
                table.append(table.length() > 0 ? "\n" : "").append(city);
            }
            return table.toString();
        });
        server.on("checkCity", request -> known(request.get("address")) ? "SUCCESS" : row("FAILED", "この住所は登録できません。"));
        server.on("registerAllProfile", request -> {
            Store.User user = store.users.get(request.get("uid"));
            if (user == null || !Objects.equals(user.androidId, request.get("androidId"))) {
                return row("FAILED", "この端末は登録されていません。");
            }
            if (request.get("nickName").trim().isEmpty()) {
                return row("FAILED", "ニックネームを入力してください。");
            }
            if (request.get("address").isEmpty()) {
                return row("FAILED", "住所を選択してください。");
            }
            user.sex = request.getInt("sex");
            user.nickname = request.get("nickName");
            user.message = request.get("message");
            user.address = request.get("address");
            user.countryCd = request.get("countryCd");
            user.latitude = request.get("latitude");
            user.longitude = request.get("longitude");
            user.registered = true;
            return "SUCCESS";
        });
        server.on("register", request -> {
            for (Store.User user : store.users.values()) {
                if (!user.mail.isEmpty() && user.mail.equals(request.get("mail")) && user.password.equals(request.get("password"))) {
                    user.key = UUID.randomUUID().toString();
                    return row("SUCCESS", user.uid, user.key, user.registered ? "1" : "0");
                }
            }
            return row("FAILED", "メールアドレスまたはパスワードが違います。");
        });
    }

    /**
     * Whether an address as the app writes it ("日本, 東京都, 新宿区", or without the city) names a
     * prefecture and, if given, one of its cities that the server knows.
     */
    static boolean known(String address) {
        String[] parts = address.split(", ");
        if (parts.length < 2 || parts.length > 3 || !parts[0].equals("日本")) {
            return false;
        }
        int prefecture = Store.PREFECTURES.indexOf(parts[1]) + 1;
        return prefecture > 0 && (parts.length == 2 || CITIES.getOrDefault(prefecture, List.of()).contains(parts[2]));
    }
}
