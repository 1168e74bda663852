/*
 * Wraps a reply's list of ScreenInfo entries, returned as stored, possibly null.
 */
package com.pelverix.http.resp;

import com.pelverix.model.ScreenInfo;

import java.util.List;

public class RespScreenInfo {

    private List<ScreenInfo> screens;

    public List<ScreenInfo> getScreens() {
        return screens;
    }
}
