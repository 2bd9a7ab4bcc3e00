/*
 * Three-valued instruction to an observer: do nothing, add, or remove.
 */
package unnamed;

public enum ObserverAction
{
    NO_OP,
    ADD,
    REMOVE;

    ObserverAction() {

    }
}
