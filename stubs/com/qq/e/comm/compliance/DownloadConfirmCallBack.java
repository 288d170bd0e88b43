/* Stand-in for the ad provider (plain replacement, not the provider's code): the answer to a download confirmation. */
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
