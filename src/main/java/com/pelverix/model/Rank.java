package com.pelverix.model;

import java.io.Serializable;

/**
 * A ranking list of books. isServices "1" means the list is a service list rather than a chart.
 */
public class Rank implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String isServices;

    private String rankName;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getIsServices() {
        return isServices;
    }

    public void setIsServices(String isServices) {
        this.isServices = isServices;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public String getRankName() {
        return rankName;
    }
}
