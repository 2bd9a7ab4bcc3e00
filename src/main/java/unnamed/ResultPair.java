/*
 * Immutable pair of a ResultValue and a g4, held in first and second.
 */
package unnamed;

public final class ResultPair {
    public final ResultValue first;
    public final g4 second;

    public ResultPair(ResultValue first, g4 second) {
        this.first = first;
        this.second = second;
    }
}
