/*
 * Checks the box statistics against values worked out by hand. It also checks that the whisker and
 * outlier ends sit at the lowest and highest value and that no outliers are listed.
 */
package de.prirotec.utils.jfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.junit.Test;

public class ToolBoxAndWhiskerCalculatorTest {

	/**
	 * For 10 30 50 70 100 the mean is 260 / 5 = 52, Q1 is the median of 10 30 50 and Q3 the median
	 * of 50 70 100. For 10 20 30 80 the mean is 140 / 4 = 35, Q1 is the mean of 10 and 20, and Q3
	 * the mean of 30 and 80.
	 */
	@Test
	public void whiskersReachTheBestAndWorstValueOfUnsortedInput() {
		// sorted 10 30 50 70 100: the halves for the quartiles share the median
		assertItem(ToolBoxAndWhiskerCalculator.calculateBoxAndWhiskerStatistics(Arrays.asList(70.0, 10.0, 100.0, 30.0, 50.0)),
				52, 50, 30, 70, 10, 100);
		// sorted 10 20 30 80
		assertItem(ToolBoxAndWhiskerCalculator.calculateBoxAndWhiskerStatistics(Arrays.asList(80.0, 30.0, 10.0, 20.0)),
				35, 25, 15, 55, 10, 80);
	}

	/**
	 * Two values 0.8 either side of 66 give a mean and median of 66. Each half holds one value, so
	 * the quartiles and the whiskers are those two values.
	 */
	@Test
	public void schoolMeanBoxRunsFromCentreLessToCentrePlusOffset() {
		// as PdfDataModule.getCategorySchoolMeansDataset adds them
		assertItem(ToolBoxAndWhiskerCalculator.calculateBoxAndWhiskerStatistics(Arrays.asList(66 + 0.8, 66 - 0.8)),
				66, 66, 65.2, 66.8, 65.2, 66.8);
	}

	private static void assertItem(BoxAndWhiskerItem pItem, double pMean, double pMedian, double pQ1, double pQ3,
			double pMin, double pMax) {
		assertEquals(pMean, pItem.getMean().doubleValue(), 1e-9);
		assertEquals(pMedian, pItem.getMedian().doubleValue(), 1e-9);
		assertEquals(pQ1, pItem.getQ1().doubleValue(), 1e-9);
		assertEquals(pQ3, pItem.getQ3().doubleValue(), 1e-9);
		assertEquals(pMin, pItem.getMinRegularValue().doubleValue(), 1e-9);
		assertEquals(pMax, pItem.getMaxRegularValue().doubleValue(), 1e-9);
		assertEquals(pMin, pItem.getMinOutlier().doubleValue(), 1e-9);
		assertEquals(pMax, pItem.getMaxOutlier().doubleValue(), 1e-9);
		assertTrue(pItem.getOutliers().isEmpty());
	}
}
