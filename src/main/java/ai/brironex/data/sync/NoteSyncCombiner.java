/*
 * Casts both arguments to List and delegates to
 * NoteSyncService$observeDirtyNotes$1.sameNoteSnapshots, so that comparison can be used as a
 * two-argument function.
 */
package ai.brironex.data.sync;

import kotlin.jvm.functions.Function2;
import java.util.List;


public final class NoteSyncCombiner implements Function2
{

	@Override
	public final Object invoke(Object obj, Object obj2) {
		return NoteSyncService$observeDirtyNotes$1.sameNoteSnapshots((List) obj, (List) obj2);
	}
}
