/* Part of the app server's stand-in (see StubServer): message threads, chat and the operator's notices. */
package stub;

import static stub.StubServer.row;

public class MessageEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
    }
}
