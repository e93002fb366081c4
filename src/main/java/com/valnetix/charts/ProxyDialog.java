/*
 * Collects a proxy host and port, prefilled from the proxyHost and proxyPort system properties. OK
 * sets the flag behind hasData and disposes; Cancel and closing the window only dispose. A modal
 * caller therefore checks hasData before reading getHost and getPort.
 */
package com.valnetix.charts;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProxyDialog extends Dialog {
   private LabeledTypein m_host = new LabeledTypein("Host: ", (String)System.getProperties().get("proxyHost"));
   private LabeledTypein m_port = new LabeledTypein("Port: ", (String)System.getProperties().get("proxyPort"));
   private boolean m_gotData = false;
   public boolean hasData() { return m_gotData; }
   public String getHost() { return m_host.getText(); }
   public String getPort() { return m_port.getText(); }

   public ProxyDialog(Frame f) {
      super(f);
      setTitle("Enter Proxy Data");
      addWindowListener(new WindowAdapter() {
	 public void windowClosing(WindowEvent e) {
	    ((Window)e.getSource()).dispose();
	 }
      });
      setSize(200,150);
      setLayout(new FlowLayout());
      add(m_host);
      add(m_port);
      Button b = new Button("OK");
      b.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    // Set before dispose so the modal caller, resumed when the dialog closes, sees it.
	    m_gotData = true; 
	    dispose();
	 }
      });
      add(b);
      b = new Button("Cancel");
      b.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    dispose();
	 }
      });
      add(b);
   }
}
