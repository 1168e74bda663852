package com.pelverix.model;

import java.util.List;

/**
 * A batch of reading sessions whose upload failed, kept on disk under its batch id for a retry.
 */
public class ReadTimeFailModel {

    private String uuid;

    private List<ReadTimeItem> lst;

    private long sendDateTime;

    private String userId;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<ReadTimeItem> getLst() {
        return lst;
    }

    public void setLst(List<ReadTimeItem> lst) {
        this.lst = lst;
    }

    public long getSendDateTime() {
        return sendDateTime;
    }

    public void setSendDateTime(long sendDateTime) {
        this.sendDateTime = sendDateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
