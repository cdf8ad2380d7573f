package de.prirotec.utils.jfree;

import java.util.List;

import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;

/**
 * Dataset whose raw-value add uses a different statistics calculation; adding a prepared item
 * behaves as in the superclass.
 */
public class ToolBoxAndWhiskerCategoryDataset extends DefaultBoxAndWhiskerCategoryDataset {
    
    /**
    * Adds the raw values for a row/column pair and handles the calculation of the required statistical parameters.
    *
    * @param values  the raw values.
    * @param rowKey  the row key (<code>null</code> not permitted).
    * @param columnKey  the column key (<code>null</code> not permitted).
    */
    @Override
    public void add(List values, Comparable rowKey, Comparable columnKey) {
        // Overriding replaces the superclass's own statistics calculation for raw values.
        BoxAndWhiskerItem item = ToolBoxAndWhiskerCalculator.calculateBoxAndWhiskerStatistics(values);
        // The item overload stores the result, keeping storage in the superclass.
        add(item, rowKey, columnKey);
    }
}
