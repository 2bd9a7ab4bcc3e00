/*
 * Track view over a content provider that shifts the source's indices down by baseOffset and runs
 * the result through clampIndex. Its id is built from the provider name plus a random UUID, so two
 * instances over the same provider never share an id.
 */
package unnamed;

import java.util.UUID;

public final class VirtualTrack extends BaseTrack {

    public int baseOffset;

    public final String id;

    public VirtualTrack(ContentProvider contentProvider) {
        super(contentProvider);
        StringBuilder sb = new StringBuilder();
        sb.append("virtual-");
        sb.append(contentProvider.getName());
        sb.append("-");
        sb.append(UUID.randomUUID().toString());
        this.id = sb.toString();
    }

    @Override
    public final int getStartIndex() {
        // The start index is the resolved position of source index 0.
        return resolveIndex(0);
    }

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public final int resolveIndex(int i) {
        // The source's own index comes first and the offset is subtracted after: a source index of
        // 10 with baseOffset 4 passes 6 to clampIndex.
        return MatrixUtils.clampIndex(this.source.resolveIndex(i) - this.baseOffset);
    }
}
