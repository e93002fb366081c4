package com.valnetix.util;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.TextComponent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Calls dependencyNotification each time one of the given components changes: text typed or set
 * in a text component, or an item selected or deselected in a list.
 */
public abstract class ComponentDependencyHandler {
  public ComponentDependencyHandler(Component... components) {
    Watcher watcher = new Watcher();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof TextComponent)
        ((TextComponent) components[i]).addTextListener(watcher);
      else if (components[i] instanceof ItemSelectable)
        ((ItemSelectable) components[i]).addItemListener(watcher);
    }
  }

  public abstract void dependencyNotification();

  private class Watcher implements TextListener, ItemListener {
    public void textValueChanged(TextEvent te) {
      dependencyNotification();
    }

    public void itemStateChanged(ItemEvent ie) {
      dependencyNotification();
    }
  }
}
