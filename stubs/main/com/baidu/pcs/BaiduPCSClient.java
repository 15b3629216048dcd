/* Stand-in for the Baidu PCS cloud storage client: an upload copies the file into java.io.tmpdir/pcs/<remote path>. */
package com.baidu.pcs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaiduPCSClient {
    private final String accessToken;

    public BaiduPCSClient(String accessToken) {
        this.accessToken = accessToken;
    }

    public BaiduPCSActionInfo.PCSFileInfoResponse uploadFile(String localPath, String remotePath, BaiduPCSStatusListener listener) {
        BaiduPCSActionInfo.PCSFileInfoResponse r = new BaiduPCSActionInfo.PCSFileInfoResponse();
        File src = new File(localPath);
        if (accessToken == null || accessToken.isEmpty()) {
            r.status.errorCode = 110;
            r.status.message = "Access token invalid or no longer valid";
            return r;
        }
        if (!src.isFile() || !src.canRead()) {
            r.status.errorCode = 31066;
            r.status.message = "file does not exist: " + localPath;
            return r;
        }
        File dst = new File(new File(System.getProperty("java.io.tmpdir"), "pcs"), remotePath);
        dst.getParentFile().mkdirs();
        long total = src.length(), done = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; done += n) {
                out.write(buf, 0, n);
                if (listener != null) listener.onProgress(done + n, total);
            }
        } catch (IOException e) {
            r.status.message = e.toString();
            return r;
        }
        r.status.errorCode = 0;
        r.commonFileInfo.path = remotePath;
        r.commonFileInfo.size = done;
        return r;
    }
}
