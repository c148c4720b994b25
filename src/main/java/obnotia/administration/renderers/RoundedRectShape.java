package obnotia.administration.renderers;

import java.awt.geom.Path2D;

// A rectangle with its own x and y radius at each corner: top left, top right, bottom right, bottom left.
class RoundedRectShape extends Path2D.Double {

  RoundedRectShape(int x, int y, int w, int h, double[] radiiX, double[] radiiY) {
    double[] rx = new double[4];
    double[] ry = new double[4];
    for (int i = 0; i < 4; i++) {
      rx[i] = Math.min(radiiX != null && i < radiiX.length ? radiiX[i] : 0, w / 2.0);
      ry[i] = Math.min(radiiY != null && i < radiiY.length ? radiiY[i] : 0, h / 2.0);
    }
    moveTo(x + rx[0], y);
    lineTo(x + w - rx[1], y);
    quadTo(x + w, y, x + w, y + ry[1]);
    lineTo(x + w, y + h - ry[2]);
    quadTo(x + w, y + h, x + w - rx[2], y + h);
    lineTo(x + rx[3], y + h);
    quadTo(x, y + h, x, y + h - ry[3]);
    lineTo(x, y + ry[0]);
    quadTo(x, y, x + rx[0], y);
    closePath();
  }
}
