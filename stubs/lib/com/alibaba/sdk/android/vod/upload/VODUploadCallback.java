// Stand-in for a video upload SDK's callback (Aliyun VOD VODUploadCallback).
// Methods run on the upload thread.
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

public abstract class VODUploadCallback {
    /** Upload failed: code is the HTTP status or "NETWORK". */
    public void onUploadFailed(UploadFileInfo info, String code, String message) {}

    /** Bytes sent so far of total. */
    public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {}

    /** A file starts; auth and address for it are set here with setUploadAuthAndAddress(). */
    public void onUploadStarted(UploadFileInfo info) {}

    /** Upload succeeded. */
    public void onUploadSucceed(UploadFileInfo info) {}

    /** Upload auth expired. */
    public void onUploadTokenExpired() {}
}
