/*
 * Passes its parent host and content helper unchanged to AndroidUtils2 and adds no behaviour.
 */
package unnamed;

public final class ItemHolder extends AndroidUtils2 {
  public ItemHolder(ParentHost parentHost, ContentHelper contentHelper) {
    super(parentHost, contentHelper);
  }
}
