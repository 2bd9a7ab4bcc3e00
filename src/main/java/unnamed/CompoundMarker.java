package unnamed;

/**
 * Marker type that adds no members to SuspendFunctionHolder.
 */
public interface CompoundMarker extends SuspendFunctionHolder {}
