/* Replacement server (test side): an HTTP reply with a status other than 200, a content type or cookies. */
package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Reply {
    public int status = 200;
    public String type = "application/json; charset=utf-8";
    public byte[] body = new byte[0];
    public final List<String> cookies = new ArrayList<>();

    public static Reply of(int status, Object body) {
        Reply r = new Reply();
        r.status = status;
        r.body = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    public static Reply bytes(String type, byte[] body) {
        Reply r = new Reply();
        r.type = type;
        r.body = body;
        return r;
    }

    public Reply cookie(String nameValue) {
        cookies.add(nameValue + "; Path=/");
        return this;
    }
}
