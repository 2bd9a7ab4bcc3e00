/*
 * Exposes a single Database through getSource and has no other members.
 */
package unnamed;

public interface ValueProvider {

    Database getSource();
}
