/*
 * Holds one shared static array of twelve integer ids.
 */
package unnamed;

public abstract class StyleableAttrs {
    public static final int[] attrIds = new int[]{
            16842948, 16842987, 16842993, 2130903575, 2130903576, 2130903577, 2130903580, 2130903582, 2130903758, 2130904115, 2130904204, 2130904222
    };
}
