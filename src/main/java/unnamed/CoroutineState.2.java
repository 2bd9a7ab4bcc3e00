package unnamed;

/**
 * Three states a suspend step can be in. They are compared as enum constants.
 */
public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
