/*
 * Pairs a string id with an int state, comparing both in equals, hashing them together and
 * printing the state by name.
 */
package unnamed;

public final class IdAndState {
    public String id;
    public int state;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof IdAndState) {
            IdAndState that = (IdAndState) o;
            return ObjectUtils.areEqual(id, that.id)
                    && state == that.state;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = id.hashCode();
        // Mixes the state's ordinal, not its raw value, into the id hash using the usual
        // multiplier 31.
        result = 31 * result + EnumOrdinals.ordinalOf(state);
        return result;
    }

    @Override
    public final String toString() {
        return "IdAndState(id=" + id + ", state=" + StateNames.nameOf(state) + ")";
    }
}
