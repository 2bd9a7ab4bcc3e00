/*
 * Vector path node holding a name and an array of PathParser.PathDataNode nodes. The copy constructor and setPathData
 * build fresh PathParser.PathDataNode objects from the source, but setPathData reuses the existing objects whenever
 * the node layout matches.
 */
package unnamed;
import androidx.core.graphics.PathParser;

public abstract class VectorPath extends VectorNode {

    public int state = 0;

    public PathParser.PathDataNode[] pathData;

    public String pathName;

    public VectorPath() {
        pathData = null;
    }

    public String getPathName() {
        return pathName;
    }

    /**
     * Requires copy.pathData to be non-null; each node is rebuilt with the PathParser.PathDataNode constructor, so the
     * two paths hold separate node objects.
     */
    public VectorPath(VectorPath copy) {
        state = 0;
        pathName = copy.pathName;
        final PathParser.PathDataNode[] pathData = copy.pathData;
        PathParser.PathDataNode[] tmp = new PathParser.PathDataNode[pathData.length];
        for (int i = 0, length = pathData.length; i < length; i++) {
            tmp[i] = new PathParser.PathDataNode(pathData[i]);
        }
        this.pathData = tmp;
    }

    // Copies the values in place when the node layout matches, otherwise replaces the nodes with copies.
    public void setPathData(PathParser.PathDataNode[] pathData) {
        boolean needUpdate = true;
        PathParser.PathDataNode[] currentPathData = this.pathData;
        // The layout matches when both arrays exist, have equal length and each pair shares type
        // and value count, e.g. nodes with 2 and 4 values against nodes with 2 and 4 values.
        if (currentPathData != null && pathData != null && currentPathData.length == pathData.length) {
            needUpdate = false;
            for (int i = 0; i < currentPathData.length; i++) {
                if (currentPathData[i].type != pathData[i].type
                        || currentPathData[i].values.length != pathData[i].values.length) {
                    needUpdate = true;
                    break;
                }
            }
        }
        if (!needUpdate) {
            PathParser.PathDataNode[] tmp = this.pathData;
            for (int i = 0; i < pathData.length; i++) {
                tmp[i].type = pathData[i].type;
                for (int j = 0; j < pathData[i].values.length; j++) {
                    tmp[i].values[j] = pathData[i].values[j];
                }
            }
        } else {
            // Reached when the current array is null or the shapes differ; pathData must be
            // non-null here or reading its length throws.
            PathParser.PathDataNode[] tmp = new PathParser.PathDataNode[pathData.length];
            for (int i = 0; i < pathData.length; i++) {
                tmp[i] = new PathParser.PathDataNode(pathData[i]);
            }
            this.pathData = tmp;
        }
    }

    /**
     * Returns the stored array itself, so in-place updates from setPathData show through it.
     */
    public PathParser.PathDataNode[] getPathData() {
        return pathData;
    }

}
