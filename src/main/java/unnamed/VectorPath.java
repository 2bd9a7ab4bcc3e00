/*
 * Vector path node holding a name and an array of az1 nodes. The copy constructor and setPathData
 * build fresh az1 objects from the source, but setPathData reuses the existing objects whenever
 * the node layout matches.
 */
package unnamed;

public abstract class VectorPath extends VectorNode {

    public int state = 0;

    public az1[] pathData;

    public String pathName;

    public VectorPath() {
        pathData = null;
    }

    public String getPathName() {
        return pathName;
    }

    /**
     * Requires copy.pathData to be non-null; each node is rebuilt with the az1 constructor, so the
     * two paths hold separate node objects.
     */
    public VectorPath(VectorPath copy) {
        state = 0;
        pathName = copy.pathName;
        final az1[] pathData = copy.pathData;
        az1[] tmp = new az1[pathData.length];
        for (int i = 0, length = pathData.length; i < length; i++) {
            tmp[i] = new az1(pathData[i]);
        }
        this.pathData = tmp;
    }

    // Copies the values in place when the node layout matches, otherwise replaces the nodes with copies.
    public void setPathData(az1[] pathData) {
        boolean needUpdate = true;
        az1[] currentPathData = this.pathData;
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
            az1[] tmp = this.pathData;
            for (int i = 0; i < pathData.length; i++) {
                tmp[i].type = pathData[i].type;
                for (int j = 0; j < pathData[i].values.length; j++) {
                    tmp[i].values[j] = pathData[i].values[j];
                }
            }
        } else {
            // Reached when the current array is null or the shapes differ; pathData must be
            // non-null here or reading its length throws.
            az1[] tmp = new az1[pathData.length];
            for (int i = 0; i < pathData.length; i++) {
                tmp[i] = new az1(pathData[i]);
            }
            this.pathData = tmp;
        }
    }

    /**
     * Returns the stored array itself, so in-place updates from setPathData show through it.
     */
    public az1[] getPathData() {
        return pathData;
    }

}
