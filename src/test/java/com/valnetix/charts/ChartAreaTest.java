/*
 * Paints a ChartArea into an off-screen image from an inline quote source with three equal closes.
 * The third setSource argument is "abc", which the test name treats as the bought price. The test
 * checks that the closes are still drawn rather than the paint failing on that text.
 */
package com.valnetix.charts;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class ChartAreaTest {
  @Test
  public void aBoughtPriceThatIsNotANumberStillDrawsTheCloses() {
    QuoteSource source = new QuoteSource() {
      public boolean initSymbol(String symbol, int desired_days_back) { return true; }
      public String getName() { return "ACME"; }
      public float getCurrentPrice() { return 10F; }
      public float[] getCloses() { return new float[] {10F, 10F, 10F}; }
      public int[] getMonthStarts() { return new int[] {12}; }
    };
    ChartArea chart = new ChartArea();
    chart.setSize(200, 100);
    chart.setSource(source, 5, "abc");
    BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    // Painting through a BufferedImage's Graphics needs no visible window, so the drawn pixels can
    // be read back directly.
    chart.paint(image.getGraphics());
    // A top of $10 puts the flat closes on the top row, in black on white with no shading.
    assertEquals(Color.black.getRGB(), image.getRGB(50, 0));
    assertEquals(Color.white.getRGB(), image.getRGB(50, 75));
  }
}
