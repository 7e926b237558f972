/* Stand-in for the Umeng update SDK (not the real library): the description of an update (there never is one). */
package com.umeng.update;

public class UpdateResponse {
}
