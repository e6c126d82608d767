/* Part of the app server's stand-in (see StubServer): my page, my profile, settings, help, inquiry, documents, mail address, takeover and secession. */
package stub;

import static stub.StubServer.row;

public class AccountEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
    }
}
