/*
 * Draws a filled downward-pointing triangle over a blank-labelled AWT button, inset four pixels
 * from each side and centred near its vertical middle.
 */
package com.valnetix.charts;

import java.awt.Button;
import java.awt.Graphics;

class ArrowButton extends Button {
   public ArrowButton() { super(" "); }

   public void paint(Graphics g) {
      super.paint(g);

      final int pad = 4;
      final int width = getSize().width;
      final int height = getSize().height;
      final int arrowwidth = width - 2*pad;
      // Equilateral height, rounded: a 20-pixel-wide button gives a 12-pixel base and a 10-pixel
      // height.
      final int arrowheight = (int)((arrowwidth*Math.sqrt(3.0)/2.) + 0.5);
      final int ystart = height/2 - width/4;

      int[] xs = { pad, width - pad, width/2 };
      int[] ys = { ystart, ystart, ystart+arrowheight };
      g.fillPolygon(xs,ys,xs.length);
   }
}
