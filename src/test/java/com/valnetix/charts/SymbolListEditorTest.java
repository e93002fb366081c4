/*
 * Opens a SymbolListEditor and finds its controls by type, tree order and label; every helper ends
 * by flushing the event queue. The tests check that Add, Set and Delete are enabled only when they
 * apply. Edits change only the list until OK copies them into the map, and Cancel drops them so
 * the next showing lists the map again.
 */
package com.valnetix.charts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Test;

/**
 * Drives the editor as StockCharts hands it its SortingProps. Text is set through the peers, which
 * post the text events a user's typing would; clicks and list selections are dispatched as events.
 */
public class SymbolListEditorTest {
  /**
   * Filled once by show, in tree order; the index lookups below depend on that order.
   */
  private final ArrayList<Component> m_components = new ArrayList<>();

  private void collect(Container c) {
    for (Component child : c.getComponents()) {
      m_components.add(child);
      if (child instanceof Container) collect((Container) child);
    }
  }

  private Button button(String label) {
    for (Component c : m_components)
      if (c instanceof Button && ((Button) c).getLabel().equals(label)) return (Button) c;
    throw new AssertionError("no button " + label);
  }

  /**
   * Returns the index-th TextField in tree order; the tests use 0 as the selected row's price, and
   * 1 and 2 as the new symbol and its price.
   */
  private TextField field(int index) {
    int i = 0;
    for (Component c : m_components)
      if (c instanceof TextField && i++ == index) return (TextField) c;
    throw new AssertionError("no text field " + index);
  }

  /**
   * An empty task passed to invokeAndWait returns only after the events queued before it are
   * dispatched, including text events that a peer posted.
   */
  private static void flush() throws Exception {
    EventQueue.invokeAndWait(() -> { });
  }

  /**
   * The second flush lets the text event posted by setText reach the editor's listeners before the
   * caller checks any button.
   */
  private static void type(TextField f, String text) throws Exception {
    EventQueue.invokeAndWait(() -> f.setText(text));
    flush();
  }

  private static void click(Button b) throws Exception {
    EventQueue.invokeAndWait(() ->
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    flush();
  }

  /**
   * The row is selected before the ItemEvent is dispatched, so the editor sees the new selection
   * when it handles the event.
   */
  private static void select(List list, String item) throws Exception {
    EventQueue.invokeAndWait(() -> {
      list.select(java.util.Arrays.asList(list.getItems()).indexOf(item));
      list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    });
    flush();
  }

  private SymbolListEditor show(SortingProps symbols) throws Exception {
    SymbolListEditor editor = new SymbolListEditor(symbols, new Frame());
    editor.setVisible(true);
    flush();
    collect(editor);
    return editor;
  }

  @Test
  public void addSetDeleteApplyOnOkOnlyAndCancelKeepsTheList() throws Exception {
    SortingProps symbols = new SortingProps();
    symbols.put("IBM", "100");
    symbols.put("ACME", "40");
    SymbolListEditor editor = show(symbols);
    List list = (List) m_components.get(0);
    TextField price = field(0), newsym = field(1), newprice = field(2);
    Button add = button("Add"), set = button("Set"), delete = button("Delete");
    try {
      assertArrayEquals(new String[] {"ACME", "IBM"}, list.getItems());
      assertFalse(add.isEnabled());
      // Typed in lower case, the symbol is listed as MSFT once it is added.
      type(newsym, "msft");
      assertTrue(add.isEnabled());
      type(newprice, "300");
      click(add);
      assertArrayEquals(new String[] {"ACME", "IBM", "MSFT"}, list.getItems());
      assertFalse(add.isEnabled());

      select(list, "IBM");
      assertEquals("100", price.getText());
      assertTrue(delete.isEnabled());
      type(price, "120");
      assertTrue(set.isEnabled());
      click(set);

      select(list, "ACME");
      click(delete);
      assertArrayEquals(new String[] {"IBM", "MSFT"}, list.getItems());
      // Add, Set and Delete changed only the list; the map keeps its two original entries until
      // OK.
      assertEquals(Map.of("IBM", "100", "ACME", "40"), symbols);

      click(button("OK"));
      assertEquals(Map.of("IBM", "120", "MSFT", "300"), symbols);

      // On the second showing, an add and a delete followed by Cancel leave the map as OK left it,
      // and the list is rebuilt from the map.
      editor.setVisible(true);
      flush();
      type(newsym, "XYZ");
      click(add);
      select(list, "IBM");
      click(delete);
      click(button("Cancel"));
      assertEquals(Map.of("IBM", "120", "MSFT", "300"), symbols);
      editor.setVisible(true);
      flush();
      assertArrayEquals(new String[] {"IBM", "MSFT"}, list.getItems());
    } finally {
      editor.dispose();
    }
  }

  @Test
  public void setAndDeleteAreOffWhenNoRowIsSelected() throws Exception {
    SortingProps symbols = new SortingProps();
    symbols.put("IBM", "100");
    SymbolListEditor editor = show(symbols);
    List list = (List) m_components.get(0);
    Button set = button("Set"), delete = button("Delete");
    try {
      assertFalse(set.isEnabled());
      select(list, "IBM");
      type(field(1), "XYZ");
      click(button("Add"));
      // Add leaves no row selected, so Delete is off; after OK and a fresh showing, Set and Delete
      // are both off as well.
      assertFalse(delete.isEnabled());

      select(list, "IBM");
      type(field(0), "120");
      click(button("OK"));
      editor.setVisible(true);
      flush();
      assertFalse(set.isEnabled());
      assertFalse(delete.isEnabled());
    } finally {
      editor.dispose();
    }
  }
}
