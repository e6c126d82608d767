/* Part of the app server's stand-in (see StubServer): the entry screen, registration, address and log-in by mail. */
package stub;

import static stub.StubServer.row;

public class RegistrationEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
    }
}
