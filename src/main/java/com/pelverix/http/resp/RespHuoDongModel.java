/*
 * Wraps a reply's list of HuoDongModel entries, returned as stored, possibly null.
 */
package com.pelverix.http.resp;

import com.pelverix.model.HuoDongModel;

import java.util.List;

public class RespHuoDongModel {

    private List<HuoDongModel> activities;

    public List<HuoDongModel> getAcivities() {
        return activities;
    }
}
