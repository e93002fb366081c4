/*
 * Paints a price chart from the QuoteSource, moving-average window and bought-at price string last
 * given to setSource, which stores them and repaints. paint scales dollars with
 * ChartUtils.calcSteps. It then layers the background, bought-at shading, month lines, dollar
 * gridlines, the source's name, the close line and a red moving average, each drawn over the ones
 * before. Closes run leftward from the right edge, with index 0 at the right.
 */
package com.valnetix.charts;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

class ChartArea extends Canvas {
   private int m_movingAverageDays;
   private String m_boughtAt = null;
   private Font labelfont = new Font("Dialog", Font.PLAIN, 12);
   private Font symbolfont = new Font("Dialog", Font.BOLD, 18);
   private QuoteSource m_quoteSource;

   /**
    * With a null source paint draws nothing.
    */
   public void setSource(QuoteSource source, int moving_average_days, String boughtat)
   {
      m_quoteSource = source;
      m_movingAverageDays = moving_average_days;
      m_boughtAt = boughtat;
      repaint();
   }
   public void setMovingAverage(int moving_average_days) { setSource(m_quoteSource,moving_average_days,m_boughtAt); }

   private static final String[] month_names = { "Jan", "Feb", "Mar",
       "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec", };
   private String monthName(String num) {
      int which = Integer.valueOf(num).intValue();
      return month_names[which-1];
   }

   private void drawWideLine(Graphics g, float fxs, float fys, float fxe, float fye)
   {
      final int xs = (int)(fxs+0.5);
      final int ys = (int)(fys+0.5);
      final int xe = (int)(fxe+0.5);
      final int ye = (int)(fye+0.5);
      g.drawLine(xs,ys,xe,ye);

      final int dx = Math.abs(xe-xs);
      final int dy = Math.abs(ye-ys);
      if (dx > dy)
      {
	 int offset = (fys<ys) ? -1 : 1;
	 g.drawLine(xs,ys+1,xe,ye+1);
      } else {
	 int offset = (fxs<xs) ? -1 : 1;
	 g.drawLine(xs+1,ys,xe+1,ye);
      }

      g.setColor(Color.black);
   }

   /**
    * Starts at 0, so an empty or all-negative array yields 0.
    */
   static private float max( float[] vals ) {
      float maxval = 0;
      for (int i=0; i<vals.length; i++)
	 if (vals[i] > maxval) maxval = vals[i];
      return maxval;
   }

   public void paint(Graphics g) {
      if (m_quoteSource==null) return;
      final int h = getSize().height;
      final int w = getSize().width;
      final float[] closes = m_quoteSource.getCloses();
      if ((closes == null) || (closes.length==0)) return;

      // 301 closes on a 600-pixel canvas give 2 pixels per close.
      final float pixperclose = ((float)w) / (closes.length-1);

      final float maxclose = max(closes);
      float bought_val = 0;
      // A null or non-numeric string leaves bought_val at 0.
      try {
	 bought_val = Float.valueOf(m_boughtAt).floatValue();
      } catch(Exception e) {}
      // The scale covers the bought-at price too. A 47.3 high grows the step to 10 and rounds the
      // count from 4 up to 5, topping the scale at $50.
      final ChartUtils.ChartSteps dolarstep = ChartUtils.calcSteps(Math.max(maxclose, bought_val));
      int high_round_price = dolarstep.stepCount*dolarstep.stepSize;
      final float pixperdolar = ((float)h) / high_round_price;

      g.setFont(labelfont);
      g.setColor(Color.white);
      g.fillRect(0,0,getSize().width,getSize().height);

      // draw the background shading for prices overwhich stock is held.
      if ((m_boughtAt != null) && (m_boughtAt.length()!=0)) {
	 g.setColor(new Color(.8f,.8f,1));
	 // Screen y of the bought-at price; the fill runs from there down.
	 int waterline = (int)(h-bought_val*pixperdolar + 0.5);
	 if (waterline < 0) waterline = 0;
	 g.fillRect(0,waterline,w,h);
      }

      {
	 g.setColor(Color.cyan.darker());
	 final int threecharwidth = g.getFontMetrics().stringWidth("May");
	 int indent = (int)(3*pixperclose);
	 boolean use_month_names = false;
	 // Month names are used only when 20 closes' width holds one plus an indent on each side;
	 // otherwise month numbers are shown.
	 if ((20*pixperclose) > threecharwidth+2*indent) {
	    use_month_names = true;
	 }

	 final int[] monthstarts = m_quoteSource.getMonthStarts();
	 // Element 0 is the 1-based first month; later elements are close indices. With 11 there, i of
	 // 1 labels "Dec" and i of 2 wraps to "Jan".
	 int firstmonthid = monthstarts[0]-1;

	 for (int i = 1; i<monthstarts.length; i++)
	 {
	    int monthx = (int)(monthstarts[i]*pixperclose+0.5+0.5);
	    g.drawLine(monthx,0,monthx,h);
	    int monthid = (firstmonthid+i)%12;
	    String label;
	    if (use_month_names) label = month_names[monthid];
	    else label = ""+(monthid+1);
	    g.drawString(label, monthx+indent, h-2);
	 }
	 // Dollar labels sit at the left edge when the first month line leaves room for three
	 // characters, else just right of that line.
	 int firstmonthline = (monthstarts.length < 2)?0:(int)(monthstarts[1]*pixperclose+0.5+0.5);
	 int fontheight = g.getFontMetrics().getHeight();
	 if (monthstarts.length > 0)
	 {
	    g.drawLine(0,h-1,w,h-1);
	    for (int i = 1; i<=dolarstep.stepCount; i++)
	    {
	       float line = i*dolarstep.stepSize*pixperdolar;
	       int dolary = h-(int)(line+0.5);
	       g.drawLine(0,dolary,w,dolary);
	       final int labelx = (firstmonthline > threecharwidth)?1:(firstmonthline+1);
	       g.drawString("$"+Integer.toString((i*dolarstep.stepSize)),labelx,dolary+fontheight);

	       // Sparse scales add dashed half-step lines: 4 steps of $10 give dashes at $5, $15, $25
	       // and $35.
	       if (dolarstep.stepCount < 5) {
		  float half_line = line - dolarstep.stepSize*pixperdolar/2;
		  drawDashedHorizontalLine(g,0,w,(int)(half_line+0.5));
	       }
	    }
	 }
      }

      g.setColor(Color.black);
      g.setFont(symbolfont);
      String symbol_used = m_quoteSource.getName();
      final int symbol_width = g.getFontMetrics().stringWidth(symbol_used);
      g.drawString(symbol_used,w/2-symbol_width/2,g.getFontMetrics().getAscent()+8);

      for (int i=0; i<(closes.length-1); i++)
      {
	 int xs = w - (int)(i * pixperclose);
	 int ys = h - (int)(closes[i]*pixperdolar + 0.5);
	 int xe = w - (int)(((i+1) * pixperclose));
	 int ye = h - (int)(closes[i+1] * pixperdolar + 0.5);

	 // Two passes one pixel apart thicken the close line.
	 g.drawLine(xs,ys+1,xe,ye+1);
	 g.drawLine(xs,ys,xe,ye);
      }

      float sum = 0;
      // Centres each average point on its window: a 30-day window starts 14.5 closes in from the
      // right edge.
      float startoffset = (m_movingAverageDays/2f-.5f) * pixperclose;
      if (closes.length > m_movingAverageDays) {
	 for (int i=0;i<m_movingAverageDays;i++)
	    sum+=closes[i];
      }
      float ave = sum/m_movingAverageDays;
      for (int i=0; (i+m_movingAverageDays) < closes.length; i++)
      {
	 g.setColor(Color.red);
	 // Slides the window in constant time: closes 1, 2, 3, 4 with a window of 3 give averages 2
	 // then 3.
	 sum = sum - closes[i] + closes[i+m_movingAverageDays];
	 float nextave = sum/m_movingAverageDays;
	 g.drawLine((w - (int)(startoffset + i * pixperclose + 0.5)),h - (int)(ave*pixperdolar + 0.5),w - (int)(startoffset + (i+1)*pixperclose + 0.5),h - (int)(nextave*pixperdolar + 0.5));
	 ave = nextave;
      }
   }

   private void drawDashedHorizontalLine(Graphics g, int xstart, int xend, int y)
   {
      for (int x=xstart; x < xend; x += 10)
	 g.drawLine(x,y,x+4,y);
   }
}
