/* Stand-in for the Baidu PCS SDK's BaiduPCSActionInfo: the response types of BaiduPCSClient. */
package com.baidu.pcs;

public class BaiduPCSActionInfo {
    public static class PCSSimplefiedResponse {
        public int errorCode = -1;
        public String message;
    }

    public static class PCSCommonFileInfo {
        public String path;
        public long size = -1;
    }

    public static class PCSFileInfoResponse {
        public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
        public PCSCommonFileInfo commonFileInfo = new PCSCommonFileInfo();
    }
}
