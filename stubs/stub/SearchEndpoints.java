/* Part of the app server's stand-in (see StubServer): member search, profiles, likes, favorites, blocks and reports. */
package stub;

import static stub.StubServer.row;

public class SearchEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
    }
}
