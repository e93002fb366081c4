/*
 * Builds a StockCharts with a null argument and walks its component tree to find the days-back
 * field, the scrollbar and the average-days label. It then makes the days-back text unparsable and
 * moves the scrollbar, checking that the label still follows the scrollbar.
 */
package com.valnetix.charts;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.util.ArrayList;
import org.junit.Test;

public class StockChartsTest {
  /**
   * Depth-first walk that adds every descendant, so controls inside nested panels are found too.
   */
  private static void collect(Container c, ArrayList<Component> into) {
    for (Component child : c.getComponents()) {
      into.add(child);
      if (child instanceof Container) collect((Container) child, into);
    }
  }

  @Test
  public void movingTheAverageScrollbarWorksWhenDaysBackIsNotANumber() throws Exception {
    ArrayList<Component> components = new ArrayList<>();
    collect(new StockCharts(null), components);
    TextField days_back = null;
    Scrollbar scroller = null;
    Label days_label = null;
    for (Component c : components) {
      // Controls are recognised by their starting texts "300" and "30", so the test depends on
      // those defaults.
      if (c instanceof TextField && ((TextField) c).getText().equals("300")) days_back = (TextField) c;
      if (c instanceof Scrollbar) scroller = (Scrollbar) c;
      if (c instanceof Label && ((Label) c).getText().equals("30")) days_label = (Label) c;
    }
    final TextField field = days_back;
    final Scrollbar bar = scroller;
    EventQueue.invokeAndWait(() -> {
      field.setText("abc");
      bar.setValue(50);
      // Scrollbar.setValue fires no AdjustmentEvent, so the event a user's drag would produce is
      // dispatched by hand with the value 50. Its listeners run inside dispatchEvent, so the label
      // is set before invokeAndWait returns.
      bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
          AdjustmentEvent.TRACK, 50));
    });
    assertEquals("50", days_label.getText());
  }
}
