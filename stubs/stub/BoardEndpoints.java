/* Part of the app server's stand-in (see StubServer): the bulletin board. */
package stub;

import static stub.StubServer.row;

public class BoardEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
    }
}
