package obnotia.administration.renderers.fonts;

// State of the table being rendered, kept on DocxNodeRenderer's table stack
class ElementState {
	String tableBorderCss = "", styleId = "", cellBorderCss = "", cellMarginCss = "";
	int rowIndex, cellIndex, rowCount;
	boolean firstRow, lastRow, firstColumn, lastColumn, rowBandingDisabled, columnBandingDisabled;

	ElementState(DocxNodeRenderer renderer) {
	}
}
