/*
 * Base type for a unit of work that subclasses run through execute.
 */
package unnamed;

public abstract class Action {

    public Action() {
        
    }

    public abstract void execute();
}
