/*
 * Puts a label beside a prefilled text field whose preferred size is fixed at 120 by 20 pixels;
 * callers read its text or take the field to add listeners.
 */
package com.valnetix.charts;

import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class LabeledTypein extends Panel {
   private TextField m_tf = new TextField() {
      public Dimension getPreferredSize() {
	 return new Dimension(120,20);
      }
   };

   public LabeledTypein(String label, String initial_text) {
      m_tf.setText(initial_text);

      add(new Label(label));
      add(m_tf);
   }

   public TextField getTextField() { return m_tf; }

   public String getText() { return m_tf.getText(); }
}
