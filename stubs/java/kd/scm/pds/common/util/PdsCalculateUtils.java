package kd.scm.pds.common.util;

import java.math.BigDecimal;

/** Replacement for the sourcing module's calculation helper. */
public class PdsCalculateUtils {

    /** Whether the value is a whole multiple of the step. */
    public static boolean isMultiple(BigDecimal value, BigDecimal step) {
        return value.remainder(step).compareTo(BigDecimal.ZERO) == 0;
    }
}
