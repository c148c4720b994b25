/*
 * Holds a fixed set of cell drawing values (a border width, a fill color and a border color), tied
 * to the NonStyleKey given at construction.
 */
package obnotia.administration.renderers.cellstyle;

import java.awt.Color;

import obnotia.administration.renderers.NonStyleKey;

class CellStyle {
    final int borderWidth;

    final Color fillColor;

    final Color borderColor;

    private final NonStyleKey owner;

    CellStyle(NonStyleKey owner, int borderWidth, Color fillColor,
            Color borderColor) {
        this.owner = owner;
        this.borderWidth = borderWidth;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
    }
}
