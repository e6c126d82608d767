/* Part of the app server's stand-in (see StubServer): the entry screen, registration, address and log-in by mail. */
package stub;

import static stub.StubServer.row;

import java.util.List;
import java.util.Map;

public class RegistrationEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
        cities(server);
    }

    /** Some cities by prefecture number (1 北海道 ... 47 沖縄県); the app asks for one prefecture's. */
    static final Map<Integer, List<String>> CITIES = Map.of(
            1, List.of("札幌市", "函館市", "旭川市"),
            13, List.of("新宿区", "渋谷区", "港区", "世田谷区", "八王子市"),
            14, List.of("横浜市", "川崎市", "相模原市"),
            27, List.of("大阪市", "堺市", "豊中市"),
            40, List.of("福岡市", "北九州市", "久留米市"));

    /** getCities: one city a row; a prefecture with none known gives an empty reply. */
    static void cities(StubServer server) {
        server.on("getCities", request -> String.join("\n", CITIES.getOrDefault(request.getInt("prefecture"), List.of())));
    }
}
