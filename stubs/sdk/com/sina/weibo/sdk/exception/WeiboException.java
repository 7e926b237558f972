/* Stand-in for the Weibo SDK (not the real library): an error of a Weibo call; its message is the error JSON. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
