/* Replacement server (test side): the news part's endpoints and their state. */
package stub.server;

public class NewsEndpoints {
    private final StubServer server;

    NewsEndpoints(StubServer server) {
        this.server = server;
    }
}
