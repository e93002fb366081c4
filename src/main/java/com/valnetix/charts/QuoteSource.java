/*
 * Declares how a chart loads a symbol's closes, month starts and latest price.
 */
package com.valnetix.charts;

public interface QuoteSource {
   public boolean initSymbol(String symbol, int desired_days_back);
   public String getName();
   public float getCurrentPrice();
   public float[] getCloses();
   public int[] getMonthStarts();
}
