package com.valnetix.charts;

import java.util.Arrays;
import java.util.Properties;

/**
 * Properties of symbol to purchase price whose keys can be listed in ascending order.
 */
public class SortingProps extends Properties {
  public String[] getSortedKeys() {
    String[] keys = keySet().toArray(new String[0]);
    Arrays.sort(keys);
    return keys;
  }

  public String get(String key) {
    return (String) super.get(key);
  }
}
