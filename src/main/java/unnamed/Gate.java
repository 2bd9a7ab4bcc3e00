/*
 * Judges whether a CropScale is accepted and whether the gate is ready.
 */
package unnamed;

public interface Gate {
    boolean accepts(CropScale cropScale);

    boolean isReady();
}
