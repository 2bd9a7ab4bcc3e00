/*
 * Declares an integer progression source that supports limit and take.
 */
package unnamed;

public interface LimitedSource extends IntProgressionIterable {
    IntProgressionIterable limit(int i);

    IntProgressionIterable take();
}
