/*
 * Collects the pieces of one exported page as an ordered list of operation objects. The
 * constructor takes the next number from the shared ExportState counter, registers itself in that
 * state's builders list and puts a TrailerObject first in the list. Each add method wraps a Swing
 * View and its rectangle in a box type and appends it. Each allocate method appends a resource
 * object and returns that object's number. letterLabel and romanLabel turn counts into list-marker
 * labels.
 */
package obnotia.administration.renderers.pdfexport;

import java.util.ArrayList;

import javax.swing.text.View;

import obnotia.administration.renderers.ImageAwareView;

class PdfContentBuilder {

    /**
     * Raw list kept in insertion order; it mixes box, resource and trailer objects.
     */
    ArrayList operations;
    private final ExportState document;
    int objectNumber;
    /**
     * Row k holds the one-symbol and five-symbol for decimal place k.
     */
    char[][] numeralSymbols;
    boolean closed;
    /**
     * Each PdfTextRun reads this and currentImageId when it is built, so a change affects only
     * runs added afterwards.
     */
    int currentFontId;
    int currentImageId;
    TrailerObject rootNode;

    PdfContentBuilder(ExportState document1) {
        document = document1;
        closed = false;
        currentFontId = currentImageId = 0;
        operations = new ArrayList();
        numeralSymbols = new char[][]{{'i', 'v'}, {'x', 'l'}, {'c', 'd'}, {'m'}};
        // The counter is incremented before it is read, so this builder gets a number that no
        // earlier object holds.
        document1.objectCounter++;
        objectNumber = document1.objectCounter;
        document1.builders.add(this);

        rootNode = new TrailerObject(this);
        operations.add(rootNode);
    }

    public void addOperation(Object object) {
        operations.add(object);
    }

    public void addBox(View v, java.awt.Rectangle r) {
        addOperation(new PdfCellBox(this, v, r));
    }

    public void addTextBox(View v, java.awt.Rectangle r) {
        PdfCellBox box = new PdfCellBox(this, v, r);
        box.emptyMarker = decodeText("");
        addOperation(box);
    }

    public void addStyledBox(View v, java.awt.Rectangle r) {
        PdfCellBox box = new PdfCellBox(this, v, r);
        box.emptyMarker = decodeText("");
        addOperation(box);
    }

    /**
     * Both image views and text views get a content object, and a PdfTextRun follows it in either
     * case.
     */
    public void addViewContent(View v, java.awt.Rectangle r) {
        if (v instanceof ImageAwareView) {
            addOperation(new ImageObject(this, v, r));
        } else {
            addOperation(new PdfTextView(this, v, r));
        }
        addOperation(new PdfTextRun(this, v, r));
    }

    /**
     * The number is read from an object that is already in the list, so a caller can reference it
     * at once.
     */
    public int allocateObjectId() {
        PdfCompressedResource pdfobjectstream = new PdfCompressedResource(this);
        addOperation(pdfobjectstream);
        return pdfobjectstream.objectNumber;
    }

    public int allocateResourceId() {
        ReferenceListObject pdfreflist = new ReferenceListObject(this);
        addOperation(pdfreflist);
        return pdfreflist.objectNumber;
    }

    public int allocateIndirectId(int i) {
        NumberObject pdfobjref = new NumberObject(this, i);
        addOperation(pdfobjref);
        return pdfobjref.objectNumber;
    }

    public void addOptionalBox(View v, java.awt.Rectangle r, boolean flag) {
        if (flag) {
            addOperation(new StreamLengthObject(this, v, r));
            return;
        }
        addOperation(new PdfTextElement(this, v, r));
    }

    public void addSpanBox(View v, java.awt.Rectangle r) {
        addOperation(new PdfViewLayout(this, v, r));
    }

    /**
     * Static accessor that PdfTextRun uses to reach scale, page height and the image observer.
     */
    static ExportState getDocument(PdfContentBuilder pdfcontentbuilder) {
        return pdfcontentbuilder.document;
    }

    // 1 -> "a", 26 -> "z", 27 -> "aa"
    String letterLabel(int i) {
        // Base 26 with no zero digit: 28 gives letterLabel(1) "a" plus letterLabel(27 % 26 + 1 =
        // 2) "b", so "ab"; 27 gives "aa".
        if (i > 26) {
            return new StringBuffer().append(letterLabel((i - 1) / 26)).append(letterLabel((i - 1) % 26 + 1)).toString();
        }
        return String.valueOf((char) ((i + 97) - 1));
    }

    // Writes each decimal digit with the symbols of its place, Roman-numeral style
    String romanLabel(int place, int value) {
        // Higher digits recurse with place + 1 and the last digit is appended at this place:
        // romanLabel(0, 14) is "x" plus romanDigit(0, 4) "iv", so "xiv".
        if (value < 10) {
            return romanDigit(place, value);
        } else {
            return new StringBuffer().append(romanLabel(place + 1, value / 10)).append(romanDigit(place, value % 10)).toString();
        }
    }

    // numeralSymbols[i][0] stands for one unit of the place, numeralSymbols[i][1] for five
    String romanDigit(int i, int j) {
        String s = "";
        // Nine borrows the one-symbol of the next place up, so romanDigit(0, 9) gives "ix".
        if (j == 9) {
            s = new StringBuffer().append(s).append(numeralSymbols[i][0]).toString();
            s = new StringBuffer().append(s).append(numeralSymbols[i + 1][0]).toString();
            return s;
        } else if (j == 4) {
            s = new StringBuffer().append(s).append(numeralSymbols[i][0]).toString();
            return new StringBuffer().append(s).append(numeralSymbols[i][1]).toString();
        } else if (j >= 5) {
            s = new StringBuffer().append(s).append(numeralSymbols[i][1]).toString();
            j -= 5;
        }
        for (int k = 0; k < j; k++) {
            s = new StringBuffer().append(s).append(numeralSymbols[i][0]).toString();
        }
        return s;
    }

    /**
     * XORs each character with a key that repeats every five positions, so the output has the same
     * length as the input.
     */
    private static String decodeText(String encoded) {
        char[] data = encoded.toCharArray();
        for (int i = 0; i < data.length; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 25 : i % 5 == 1 ? 9 : i % 5 == 2 ? 68 : i % 5 == 3 ? 95 : 118));
        }
        return new String(data);
    }
}
