/*
 * Final subclass of ColumnIndex that declares no members of its own.
 */
package unnamed;

public final class TextInputFilter extends ColumnIndex {
}
