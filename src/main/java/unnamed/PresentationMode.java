/*
 * Declares a one-value mode enumeration whose only constant is PRESENTATION.
 */
package unnamed;

public enum PresentationMode {
   PRESENTATION
}
