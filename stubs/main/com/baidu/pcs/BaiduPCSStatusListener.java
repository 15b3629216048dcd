/* Stand-in for the Baidu PCS SDK's BaiduPCSStatusListener: progress of a transfer. */
package com.baidu.pcs;

public abstract class BaiduPCSStatusListener {
    public abstract void onProgress(long bytes, long total);
}
