/*
 * Adapts the untyped two-argument function interface by passing both arguments, as lists, to
 * sameNoteSnapshots and returning its result.
 */
package ai.brironex.data.sync;

import java.util.List;

import unnamed.BinaryFunction;

public final class DirtyNotesCombiner implements BinaryFunction {

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A non-null argument that is not a List throws ClassCastException; null passes the cast
        // unchanged.
        return NoteSyncService$observeDirtyNotes$1.sameNoteSnapshots((List) obj, (List) obj2);
    }
}
