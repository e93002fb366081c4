/*
 * Dialog for editing a table of symbols and their purchase prices held in a SortingProps. Each
 * showing takes a clone of the passed table as a working copy and lists its keys sorted, and Set,
 * Add and Delete change only that copy. OK clears the passed table and puts every working entry
 * into it, while Cancel just hides, so the next showing starts again from the passed table.
 * Anonymous ComponentDependencyHandler subclasses set the enabled states of Set, Add and Delete
 * from the list selection and the text fields.
 */
package com.valnetix.charts;

import com.valnetix.util.ComponentDependencyHandler;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

public class SymbolListEditor extends Dialog {
  private SortingProps m_symbols;
  /**
   * Stays null until the first showing, and until then updateList reads m_symbols instead.
   */
  private SortingProps m_curSymbols = null;
  private List m_list = new List();

  private void prepareToShow() {
    // Each showing restarts from m_symbols, so edits left behind by an earlier Cancel are dropped.
    m_curSymbols = (SortingProps) m_symbols.clone();
    updateList();
  }

  public void setVisible(boolean vis) {
    if (vis) prepareToShow();
    super.setVisible(vis);
  }

  /**
   * Overridden alongside setVisible so that either way of showing refreshes the working copy and
   * the list.
   */
  public void show() {
    prepareToShow();
    super.show();
  }

  public SymbolListEditor(SortingProps symbols, Frame f) {
    super(f);
    setTitle("Symbol List Editor");
    setSize(500, 300);
    m_symbols = symbols;

    setLayout(new BorderLayout());
    add("West", m_list);
    final TextField watermark = new TextField(6);
    m_list.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        // Only SELECTED events fill the price field, so a deselection leaves its text in place.
        if (ie.getStateChange() == ItemEvent.SELECTED)
          watermark.setText(m_curSymbols.get(m_list.getItem(m_list.getSelectedIndex())));
      }
    });

    // Four rows: price editing, adding, deleting, and OK/Cancel.
    Panel control_panel = new Panel(new GridLayout(4, 1));

    // Change price row
    Panel row = new Panel();
    row.add(new Label("Purchace Price:"));
    row.add(watermark);
    final Button set_button = new Button("Set");
    // Starts disabled. The first dependency handler below enables it only while a symbol is
    // selected and the price field has text.
    set_button.setEnabled(false);
    set_button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Stores the field text unchecked under the selected symbol. The list is not rebuilt
        // because its keys are unchanged.
        m_curSymbols.put(m_list.getItem(m_list.getSelectedIndex()),
            watermark.getText());
      }
    });
    row.add(set_button);
    control_panel.add(row);

    // Declared here so that Add, which drops the list selection, can disable it too.
    final Button delete_button = new Button("Delete");

    // Add row
    row = new Panel();
    row.add(new Label("New Symbol:"));
    final TextField newsym = new TextField(6);
    row.add(newsym);
    row.add(new Label("price:"));
    final TextField newprice = new TextField(6);
    row.add(newprice);
    final Button add_button = new Button("Add");
    add_button.setEnabled(false);
    add_button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Symbols are stored upper-case. Adding an existing symbol overwrites its price.
        // Rebuilding the list drops the selection, so the price field is cleared and Set and
        // Delete are disabled.
        m_curSymbols.put(newsym.getText().toUpperCase(), newprice.getText());
        updateList();
        newsym.setText(null);
        newprice.setText(null);
        add_button.setEnabled(false);
        watermark.setText(null);
        set_button.setEnabled(false);
        delete_button.setEnabled(false);
      }
    });
    row.add(add_button);
    control_panel.add(row);

    // Delete row
    row = new Panel();
    delete_button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        int selected_id = m_list.getSelectedIndex();
        // Delete is enabled only while the list has a selection, so the index is expected to be
        // valid here.
        m_curSymbols.remove(m_list.getItem(selected_id));
        updateList();
        delete_button.setEnabled(false);
        watermark.setText(null);
        set_button.setEnabled(false);
      }
    });
    delete_button.setEnabled(false);
    row.add(delete_button);
    control_panel.add(row);

    // OK & Cancel row
    row = new Panel();
    Button ok_button = new Button("OK");
    ok_button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Copies into the existing m_symbols object with clear then put, so other holders of that
        // object see the result. The next showing rebuilds the list unselected, so Set and Delete
        // are disabled.
        setVisible(false);
        set_button.setEnabled(false);
        delete_button.setEnabled(false);
        m_symbols.clear();
        for (Enumeration e = m_curSymbols.keys(); e.hasMoreElements(); ) {
          String key = (String) e.nextElement();
          m_symbols.put(key, m_curSymbols.get(key));
        }
      }
    });
    row.add(ok_button);
    Button cancel_button = new Button("Cancel");
    cancel_button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Clears the selection and the price field so that the next showing starts with Set and
        // Delete disabled.
        m_list.deselect(m_list.getSelectedIndex());
        watermark.setText(null);
        set_button.setEnabled(false);
        delete_button.setEnabled(false);
        setVisible(false);
      }
    });
    row.add(cancel_button);
    control_panel.add(row);

    // Dependencies
    new ComponentDependencyHandler(watermark, m_list) {
      public void dependencyNotification() {
        set_button.setEnabled(m_list.getSelectedIndex() >= 0 &&
            watermark.getText().length() > 0);
      }
    };
    new ComponentDependencyHandler(newsym) {
      public void dependencyNotification() {
        add_button.setEnabled(newsym.getText().length() > 0);
      }
    };
    new ComponentDependencyHandler(m_list) {
      public void dependencyNotification() {
        delete_button.setEnabled(m_list.getSelectedIndex() >= 0);
        // Losing the selection also blanks the new-symbol field.
        if (m_list.getSelectedIndex() < 0) newsym.setText(null);
      }
    };

    add("Center", control_panel);
  }

  /**
   * Fills the list from getSortedKeys of the working copy, or of m_symbols before the first
   * showing. removeAll drops any selection, and the Add and Delete handlers follow it by disabling
   * Set and Delete.
   */
  private void updateList() {
    SortingProps symbols = m_curSymbols;
    if (symbols == null) symbols = m_symbols;
    String[] sorted = symbols.getSortedKeys();
    m_list.removeAll();
    for (int i = 0; i < sorted.length; i++)
      m_list.add(sorted[i]);
  }
}
