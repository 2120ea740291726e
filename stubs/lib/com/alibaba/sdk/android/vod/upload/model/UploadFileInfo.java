// Stand-in for a video upload SDK's file info (Aliyun VOD UploadFileInfo).
package com.alibaba.sdk.android.vod.upload.model;

public class UploadFileInfo {
    private final String filePath;
    private final VodInfo vodInfo;

    public UploadFileInfo(String filePath, VodInfo vodInfo) {
        this.filePath = filePath;
        this.vodInfo = vodInfo;
    }

    /** File path. */
    public String getFilePath() {
        return filePath;
    }
}
