/*
 * Abstract base holding mutable editor drawing state: the current selection, ordered selected ids,
 * history, undo and redo lists, pending items and a version counter starting at zero.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class DrawingState
{
    public SelectionState selection;
    /**
     * A LinkedHashSet keeps the selected ids free of duplicates and in the order they were added.
     */
    public final LinkedHashSet selectedIds;
    public InputConfiguration inputConfig;
    public final HistoryStack history;
    public final ArrayList undoStack;
    public final ArrayList redoStack;
    public EditListener listener;
    public final ArrayList pending;
    public int version;

    public DrawingState() {
        selectedIds = new LinkedHashSet();
        
        history = new HistoryStack();
        undoStack = new ArrayList();
        redoStack = new ArrayList();
        pending = new ArrayList();
        version = 0;
    }
}
