package unnamed;

import kotlin.coroutines.jvm.internal.SuspendFunction;

/**
 * Marker type that adds no members to SuspendFunction.
 */
public interface CompoundMarker extends SuspendFunction {}
