// Stand-in for a video upload SDK's video info (Aliyun VOD VodInfo): plain values.
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {
    public String title;
    public String desc;
    public Integer cateId;
    public Boolean isProcess;

    /** Title. */
    public void setTitle(String title) { this.title = title; }

    /** Description. */
    public void setDesc(String desc) { this.desc = desc; }

    /** Category id. */
    public void setCateId(Integer cateId) { this.cateId = cateId; }

    /** Whether the server processes the video. */
    public void setIsProcess(Boolean isProcess) { this.isProcess = isProcess; }
}
