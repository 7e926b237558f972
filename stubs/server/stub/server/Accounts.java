/* Replacement server (test side): users, tokens, the forum login, and the stored images. */
package stub.server;

public class Accounts {
    private final StubServer server;

    Accounts(StubServer server) {
        this.server = server;
    }

    /** a stored image for any image host, or null */
    Handler images(Req req) {
        return null;
    }
}
