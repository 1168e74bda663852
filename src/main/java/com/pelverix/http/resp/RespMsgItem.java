/*
 * Wraps a reply's list of MsgItem entries, returned as stored, possibly null.
 */
package com.pelverix.http.resp;

import com.pelverix.model.MsgItem;

import java.util.List;

public class RespMsgItem {

    private List<MsgItem> msgs;

    public List<MsgItem> getMsgs() {
        return msgs;
    }
}
