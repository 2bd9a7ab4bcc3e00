/* Receives one JSON reply text of the chat hub (library read, artifact source, dispatched requests). */
package unnamed;

public interface StringCallback {
    void invoke(String result);
}
