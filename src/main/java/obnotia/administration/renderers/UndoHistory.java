/*
 * Makes UndoManager's protected editToBeUndone and editToBeRedone public, so callers can inspect
 * the next undo or redo edit.
 */
package obnotia.administration.renderers;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class UndoHistory extends UndoManager {

    public UndoableEdit editToBeUndone() {
        return super.editToBeUndone();
    }

    public UndoableEdit editToBeRedone() {
        return super.editToBeRedone();
    }
}
