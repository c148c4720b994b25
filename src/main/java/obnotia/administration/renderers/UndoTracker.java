/*
 * Receives undoable edit events and files each one in an undo history. Edits go to the source
 * history while the source tab is selected, and to the main history otherwise. Between
 * beginCompound and endCompound they are gathered into one CompoundEdit, which is then added to
 * the main history as a single step. Edits are dropped while suspended or while the editor ignores
 * edits.
 */
package obnotia.administration.renderers;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;

public class UndoTracker implements UndoableEditListener
{
    boolean recording;
    CompoundEdit compoundEdit;
    boolean suppressed;
    private final HtmlEditor editor;

    public UndoTracker(HtmlEditor editor)
    {
        this.editor = editor;
        recording = false;
        compoundEdit = null;
        suppressed = false;
    }

    public boolean isRecording()
    {
        return recording;
    }

    /**
     * Starting while already recording closes the current compound first, so repeated begins
     * produce consecutive compounds rather than nested ones.
     */
    public void beginCompound()
    {
        if(recording)
            endCompound();
        compoundEdit = new CompoundEdit();
        recording = true;
    }

    /**
     * Call only after beginCompound, since compoundEdit starts null. The compound always goes to
     * editor.undo, whichever tab is selected.
     */
    public void endCompound()
    {
        compoundEdit.end();
        editor.undo.addEdit(compoundEdit);
        editor.refreshHistory();
        recording = false;
    }

    public void suspend()
    {
        suppressed = true;
    }

    public void resume()
    {
        suppressed = false;
    }

    public void undoableEditHappened(UndoableEditEvent event)
    {
        if(suppressed)
            return;
        UndoHistory undoHistory;
        // the source view keeps its own undo history
        if(editor.tabs.getSelectedComponent() == editor.sourceEditorScrollPane)
            undoHistory = editor.sourceUndo;
        else
            undoHistory = editor.undo;
        if(editor.ignoreEdits)
            return;
        // Outside a compound each edit is added directly, and it becomes editor.lastEdit.
        if(!recording)
        {
            undoHistory.addEdit(event.getEdit());
            editor.refreshHistory();
            editor.lastEdit = event.getEdit();
        }
        else
        {
            // Gathered edits reach the history and refreshHistory only when endCompound runs.
            compoundEdit.addEdit(event.getEdit());
        }
    }
}
