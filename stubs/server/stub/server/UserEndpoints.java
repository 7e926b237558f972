/* Replacement server (test side): the user part's endpoints and their state. */
package stub.server;

public class UserEndpoints {
    private final StubServer server;

    UserEndpoints(StubServer server) {
        this.server = server;
    }
}
