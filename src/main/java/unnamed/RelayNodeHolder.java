/*
 * Protocol message that names a relay endpoint; equality, hashing and the text form all come from
 * the node.
 */
package unnamed;

public final class RelayNodeHolder implements ProtocolMessage {
    public final Endpoint node;

    public RelayNodeHolder(Endpoint endpoint) {
        this.node = endpoint;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RelayNodeHolder)) {
            return false;
        }
        RelayNodeHolder relayNodeHolder = (RelayNodeHolder) other;
        return ObjectUtils.equal(this.node, relayNodeHolder.node);
    }

    public final int hashCode() {
        // A null node makes hashCode throw, so hashed collections need a non-null node.
        return this.node.hashCode();
    }

    public final String toString() {
        return "Relay(node=" + this.node + ")";
    }
}
