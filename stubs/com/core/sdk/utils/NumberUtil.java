// Stand-in for the com.core.sdk framework (not served by any registry): number formatting.
package com.core.sdk.utils;

import java.math.BigDecimal;

public class NumberUtil {

    /**
     * Rounds to one decimal place, half up: 33.333 gives 33.3, 66.66 gives 66.7.
     */
    public static float formatNumber(float number) {
        if (Float.isNaN(number) || Float.isInfinite(number)) {
            return 0f;
        }
        return new BigDecimal(Float.toString(number)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
