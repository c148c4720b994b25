/*
 * Redoes the last undone edit in the undo history that matches the editor's current mode:
 * sourceUndo in source mode, otherwise undo. Whenever BaseUrlDocument.flag is nonzero, undo is
 * used. After a redo it refreshes the editor history or reports an error, depending on the edit's
 * description. It then recomputes its own enabled state and the undo action's, so the two stay in
 * step.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoableEdit;

public class RedoAction extends AbstractAction {
    private final HtmlEditor editor;

    public RedoAction(HtmlEditor editor) {
        super(decrypt(""));
        this.editor = editor;
        // Starts disabled until updateEnabled finds an edit to redo.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent ev) {
        int flag = BaseUrlDocument.flag;
        try {
            UndoHistory undo = flag != 0 ? this.editor.undo : this.editor.getCurrentMode() == HtmlEditor.getSourceMode(this.editor) ? this.editor.sourceUndo : this.editor.undo;
            // The edit is captured before redo(), because afterwards editToBeRedone refers to a
            // different edit.
            UndoableEdit editToBeRedone = undo.editToBeRedone();
            undo.redo();
            // An edit whose description contains a fixed marker leads to reportError instead of
            // refreshHistory.
            if (flag != 0 || editToBeRedone.toString().indexOf(decrypt("")) == -1) {
                this.editor.refreshHistory();
            } else {
                this.editor.reportError("");
            }
        } catch (CannotRedoException e) {
        }
        // Runs even when CannotRedoException was swallowed, so the buttons resync after a failed
        // redo too.
        updateEnabled();
        this.editor.undoAction.updateEnabled();
    }

    protected void updateEnabled() {
        int flag = BaseUrlDocument.flag;
        // Uses the same history choice as actionPerformed, so the enabled state reflects the list
        // the next redo would act on.
        if ((flag != 0 ? this.editor.undo : this.editor.getCurrentMode() == HtmlEditor.getSourceMode(this.editor) ? this.editor.sourceUndo : this.editor.undo).canRedo()) {
            setEnabled(true);
            if (flag == 0) {
                return;
            }
        }
        setEnabled(false);
    }

    private static String decrypt(String str) {
        if (str.isEmpty()) return str;
        char[] chars = str.toCharArray();
        int length = chars.length;
        int i = 0;
        // XOR every character with a repeating five-value key
        do {
            chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'h' : 'I' : '\\' : 's' : '\"'));
            i++;
        } while (i < length);
        return new String(chars);
    }
}
