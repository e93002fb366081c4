/*
 * Fetches daily quote rows as CSV for one symbol, starting a given number of days back, and keeps
 * the fifth column of each row as a close, newest first. While reading, it scales closes older
 * than a detected split by the split ratio so the series stays continuous, and it records the rows
 * where the month text changes. initSymbol fills the shared arrays and counts, which getName,
 * getCurrentPrice, getCloses and getMonthStarts then read.
 */
package com.valnetix.charts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

/**
 * Daily closes read from a CSV quote download, newest first, so getCurrentPrice treats row 0 as the
 * current price. getMonthStarts counts its positions from the oldest close.
 */
public class YahooQuotes implements QuoteSource {
  private static final int MAX_CLOSES = 2000;

  private float[] closes = new float[MAX_CLOSES];
  private String last_close = null;
  private int[] splits = new int[5];
  /**
   * Slot 0 holds a month number and the other slots hold row indices where the month changes.
   * Boundaries beyond the array's length are dropped.
   */
  private int[] monthstarts = new int[66];
  private int ncloses = 0, nmonthstarts = 0;
  private String symbol = null;

  private boolean fuzzyEquals(float a, float b, float tol) {
    float diff = a - b;
    float absdiff = (diff < 0) ? -diff : diff;
    if (absdiff < tol) return true;
    return false;
  }

  /**
   * Returns the first ratio r in types for which close*r lies within close/5 of prev, and 1
   * otherwise. For close 60 and prev 100, 60*2 is 20 off, which exceeds the tolerance of 12, but
   * 60*1.5 is 10 off, so the result is 1.5.
   */
  private float checkSplit(float close, float prev) {
    float[] types = {2.0F, 1.5F, 3.0F, 4.0F, 1/2.0F, 1/1.5F};
    if (fuzzyEquals(close, 0.0F, 0.00001F) || fuzzyEquals(prev, 0.0F, 0.00001F))
      return 1.0F;
    for (int i = 0; i < types.length; i++)
      if (fuzzyEquals(close * types[i], prev, close/5)) return types[i];
    return 1.0F;
  }

  private static final String[] month_names = {
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
  };

  private int monthNum(String name) {
    for (int i = 0; i < 12; i++)
      if (name.equalsIgnoreCase(month_names[i])) return i + 1;
    return -1;
  }

  public boolean initSymbol(String sym, int n_desired_days_back) {
    Calendar start = Calendar.getInstance();
    start.add(Calendar.DAY_OF_YEAR, -n_desired_days_back);
    int day = start.get(Calendar.DATE);
    // Calendar months are zero-based, hence the +1.
    int month = start.get(Calendar.MONTH) + 1;
    int year = start.get(Calendar.YEAR);

    URL page;
    try {
      String urlstr = "http://ichart.yahoo.com/table.csv?&a=" + month
          + "&b=" + day + "&c=" + year + "&s=" + sym;
      page = new URL(urlstr);
    }
    catch (MalformedURLException mue) {
      return false;
    }

    InputStream is;
    try {
      is = page.openStream();
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      return false;
    }

    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

    boolean found_values = false;
    try {
      String str = reader.readLine();
      // A response without the CSV header is treated as a failed fetch.
      if ((str == null) || !str.startsWith("Date,"))
        return false;

      found_values = true;
      // Set only once the header is read, so a failed fetch leaves the charted name as it was.
      symbol = sym;

      // Read data portion
      ncloses = 0;

      // Starts at 1 because slot 0 is reserved for the month number that is set after the loop.
      nmonthstarts = 1;
      String curmonstr = null;
      
      // Go through days
      float splitfactor = 1.0F;
      for (int i = 0; i < n_desired_days_back && ncloses < closes.length; i++) {
        str = reader.readLine();
        if ((str == null) || str.startsWith("<")) break;
        
        // Extract closing value
        String[] fields = str.split(",");
        if (fields.length < 5) break;
        String closestr = fields[4];
        if (ncloses == 0) last_close = closestr;
        float closeval = Float.valueOf(closestr).floatValue();

        float splitadjustedcloseval = closeval * splitfactor;
        // splitfactor accumulates over the rows read so far. With a factor of 1, a previous close
        // of 50 and this row at 100, checkSplit gives 2, the factor becomes 0.5, and 50 is stored.
        if (i > 0) splitfactor /= checkSplit(closes[i - 1], splitadjustedcloseval);

        closeval *= splitfactor;
        closes[ncloses++] = closeval;
        
        // See if the month has changed
        int monstart = str.indexOf('-');
        // A row with no dash in reach still keeps its close, and only month tracking is skipped.
        if (monstart < 0 || monstart + 3 > str.length()) continue;
        String monstr = str.substring(monstart + 1, monstart + 3);
        if (curmonstr == null)
          curmonstr = monstr;
        else if (!monstr.equalsIgnoreCase(curmonstr)) {
          curmonstr = monstr;
          if (nmonthstarts < monthstarts.length) {
            // i counts rows from the newest, so these positions are newest-first.
            monthstarts[nmonthstarts] = i;
            nmonthstarts++;
          }
        }
      }
      // The last month seen belongs to the oldest row read.
      if (curmonstr != null) monthstarts[0] = Integer.parseInt(curmonstr);
    }
    catch (IOException ioe) {
      return false;
    }
    finally {
      try { reader.close(); } catch (IOException ioe) { }
    }
    
    return found_values;
  }

  public String getName() {
    return symbol;
  }

  public float getCurrentPrice() {
    if (ncloses == 0) return 0.0F;
    return closes[0];
  }

  public float[] getCloses() {
    float[] vals = new float[ncloses];
    for (int i = 0; i < ncloses; i++) vals[i] = closes[i];
    return vals;
  }

  /**
   * Element 0 is the oldest month's number. The remaining elements are the positions where the
   * months change, counted in closes from the oldest close, oldest first.
   */
  public int[] getMonthStarts() {
    int[] vals = new int[nmonthstarts];
    if (nmonthstarts > 0) vals[0] = monthstarts[0];
    // Reverses the order and converts each newest-first row index to an oldest-first position.
    // With 60 closes and changes at rows 20 and 41, this gives 19 and 40, the oldest-first
    // positions of rows 40 and 19, each the first close of the newer month.
    for (int i = 1; i < nmonthstarts; i++) vals[i] = ncloses - monthstarts[nmonthstarts - i];
    return vals;
  }
}
