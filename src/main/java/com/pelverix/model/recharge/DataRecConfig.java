package com.pelverix.model.recharge;

import java.util.List;

/**
 * Recharge page configuration: the payment method codes on offer and the recharge levels.
 */
public class DataRecConfig {

    private List<Integer> platforms;

    private List<RecItem> configs;

    public List<Integer> getPlatforms() {
        return platforms;
    }

    public List<RecItem> getConfigs() {
        return configs;
    }
}
