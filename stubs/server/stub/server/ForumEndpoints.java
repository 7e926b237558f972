/* Replacement server (test side): the forum part's endpoints and their state. */
package stub.server;

public class ForumEndpoints {
    private final StubServer server;

    ForumEndpoints(StubServer server) {
        this.server = server;
    }
}
