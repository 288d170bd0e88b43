/* Stand-in for the ad provider (plain replacement, not the provider's code): asked before an app ad starts a download. */
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int associationScene, String productInfo, DownloadConfirmCallBack callBack);
}
