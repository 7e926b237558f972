package com.zalbera.news;

import com.zalbera.api.InformationApi;
import com.zalbera.overall.BtHttpCallBack;

import org.junit.Test;

public class ProbeTest extends NewsTestBase {
    @Test
    public void probe() throws Exception {
        String[] r = new String[1];
        InformationApi.getInfoDeatil("1001", new BtHttpCallBack() {
            public void onSucceed(String d) { r[0] = "OK " + d; }
            public void onFailed(Throwable t, String m) { r[0] = "FAIL " + t + " " + m; }
        });
        waitFor("r", () -> r[0] != null);
        System.out.println("PROBE " + r[0]);
        r[0] = null;
        InformationApi.getCommentList("1001", new BtHttpCallBack() {
            public void onSucceed(String d) { r[0] = "OK " + d; }
            public void onFailed(Throwable t, String m) { r[0] = "FAIL " + t + " " + m; }
        });
        waitFor("r", () -> r[0] != null);
        System.out.println("PROBE " + r[0]);
    }
}
