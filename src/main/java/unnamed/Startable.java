/*
 * Component that can be started; stop and pause do nothing unless an implementation overrides
 * them.
 */
package unnamed;

public interface Startable extends Component {

    void start();

    default void onStop() {}

    default void onPause() {}
}
