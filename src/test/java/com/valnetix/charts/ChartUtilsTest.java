/*
 * Checks calcSteps on two prices: 87.3 rounds up to nine steps of 10, and 90, already on a step,
 * also gives nine steps, not ten.
 */
package com.valnetix.charts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChartUtilsTest {
  @Test
  public void stepsCoverThePriceAndAnExactTopIsNotBumped() {
    ChartUtils.ChartSteps steps = ChartUtils.calcSteps(87.3F);
    assertEquals(10, steps.stepSize);
    assertEquals(9, steps.stepCount);
    steps = ChartUtils.calcSteps(90F);
    assertEquals(10, steps.stepSize);
    assertEquals(9, steps.stepCount);
  }
}
