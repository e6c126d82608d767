/* Part of the app server's stand-in (see StubServer): points, actions' costs and point products. */
package stub;

import static stub.StubServer.row;

public class PointEndpoints {

    static void register(StubServer server) {
        Store store = server.store;
    }
}
