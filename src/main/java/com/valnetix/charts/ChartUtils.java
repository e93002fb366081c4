package com.valnetix.charts;

class ChartUtils {
   public static class ChartSteps {
      public int stepCount;
      public int stepSize;
      public ChartSteps() { stepCount=1; stepSize=1; }
   }

   public static ChartSteps calcSteps(float high_price) {
      ChartSteps step_data = new ChartSteps();
      // the step size is a power of 10, grown until at most 12 steps
      // cover the price.
      while (high_price/step_data.stepSize > 12)
	 step_data.stepSize *= 10;
      // E.g. 87.3: the step grows to 10, giving a count of 8, which is then bumped to 9 because 80
      // < 87.3.
      step_data.stepCount = ((int)(high_price)) / step_data.stepSize;
      if ((step_data.stepCount*step_data.stepSize) < high_price)
	 step_data.stepCount++;
      return step_data;
   }
}
