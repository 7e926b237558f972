/* Replacement server (test side): one endpoint of it. Returns a String, a fastjson JSON/JSONArray, byte[] or a Reply. */
package stub.server;

public interface Handler {
    Object handle(Req req) throws Exception;
}
