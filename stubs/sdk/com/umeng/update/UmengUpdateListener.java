/* Stand-in for the Umeng update SDK (not the real library): the listener of an update check. */
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 update, 1 no update, 2 no Wi-Fi, 3 timeout */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
