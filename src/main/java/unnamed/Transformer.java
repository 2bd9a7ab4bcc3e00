/*
 * Single-method contract that maps one b00 value to another.
 */
package unnamed;

public interface Transformer {
    b00 transform(b00 ctx);
}
