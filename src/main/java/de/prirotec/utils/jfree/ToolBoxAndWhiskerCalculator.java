package de.prirotec.utils.jfree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jfree.data.statistics.BoxAndWhiskerCalculator;
import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.statistics.Statistics;

/**
 * Statistics for the report's box plots. Unlike JFreeChart's own calculation, the whiskers end at
 * the best and the worst value, so no value counts as an outlier.
 */
public class ToolBoxAndWhiskerCalculator {

    /**
     * Calculates mean, median, quartiles and whisker ends of the raw values.
     *
     * @param values  the raw values, in any order.
     * @return the statistics with an empty outlier list.
     */
    public static BoxAndWhiskerItem calculateBoxAndWhiskerStatistics(List values) {
        // The quartile calculation needs sorted values; the caller's list stays as it is.
        List lSorted = new ArrayList(values);
        Collections.sort(lSorted);
        double lMin = ((Number) lSorted.get(0)).doubleValue();
        double lMax = ((Number) lSorted.get(lSorted.size() - 1)).doubleValue();
        return new BoxAndWhiskerItem(Statistics.calculateMean(lSorted),
                Statistics.calculateMedian(lSorted, false),
                BoxAndWhiskerCalculator.calculateQ1(lSorted),
                BoxAndWhiskerCalculator.calculateQ3(lSorted),
                lMin, lMax, lMin, lMax, new ArrayList());
    }
}
