/*
 * Immutable pairing of a ServiceKey and a Clock, both set at construction.
 */
package unnamed;

public final class PairHolder {
    public final ServiceKey fst;
    public final Clock snd;

    public PairHolder(ServiceKey fst, Clock snd) {
        this.fst = fst;
        this.snd = snd;
    }
}
