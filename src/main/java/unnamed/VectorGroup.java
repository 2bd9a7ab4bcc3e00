/*
 * Represents one group in a vector drawing tree: a transform made of pivot, scale, rotation and
 * translation, plus an ordered list of child groups and paths. Every setter calls
 * updateLocalMatrix, but only when its value actually changes, so localMatrix stays in step with
 * the transform fields. The copy constructor deep-copies a whole subtree and fills a shared name
 * map with each named group and path of the copy. State checks and state changes are passed down
 * to all children.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;

public final class VectorGroup extends VectorNode {
    public final Matrix matrix;
    public String groupName;
    /**
     * Holds child groups, full paths and clip paths in insertion order; the copy constructor
     * throws on any other element type.
     */
    public final ArrayList children;
    public float rotation;
    public float pivotX;
    public float pivotY;
    public float scaleX;
    public float scaleY;
    public float translateX;
    public float translateY;
    /**
     * Derived from the transform fields by updateLocalMatrix; the object is final and rewritten in
     * place, so a reference from getLocalMatrix sees later changes.
     */
    public final Matrix localMatrix;

    /**
     * Defaults describe the identity transform: scale 1, with zero pivot, rotation and
     * translation, matching a fresh Matrix.
     */
    public VectorGroup() {
        this.matrix = new Matrix();
        this.children = new ArrayList();
        this.rotation = 0.0f;
        this.pivotX = 0.0f;
        this.pivotY = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.localMatrix = new Matrix();
        this.groupName = null;
    }

    /**
     * Deep copy: the same targetsByName map is passed through the whole recursion, so after
     * copying a root it holds the named nodes of the entire copied subtree.
     */
    public VectorGroup(VectorGroup source, ArrayMap targetsByName) {
        this.matrix = new Matrix();
        this.children = new ArrayList();
        this.rotation = 0.0f;
        this.pivotX = 0.0f;
        this.pivotY = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        Matrix copiedMatrix = new Matrix();
        this.localMatrix = copiedMatrix;
        this.groupName = null;
        this.rotation = source.rotation;
        this.pivotX = source.pivotX;
        this.pivotY = source.pivotY;
        this.scaleX = source.scaleX;
        this.scaleY = source.scaleY;
        this.translateX = source.translateX;
        this.translateY = source.translateY;
        this.groupName = source.groupName;
        String name = source.groupName;
        if (name != null) {
            targetsByName.put(name, this);
        }

       // The local matrix is copied rather than recomputed from the fields; Matrix.set copies the
       // values, so a later change to either group's matrix leaves the other unaffected.
       copiedMatrix.set(source.localMatrix);
        ArrayList sourceChildren = source.children;

        for(int index = 0; index < sourceChildren.size(); ++index) {
            Object child = sourceChildren.get(index);
            if (child instanceof VectorGroup) {
                VectorGroup childGroup = (VectorGroup)child;
                // Child groups copy themselves recursively with the same map, so the recursion
                // depth equals the nesting depth of the tree.
                this.children.add(new VectorGroup(childGroup, targetsByName));
            } else {
                VectorPath pathCopy;
                if (child instanceof VectorFullPath) {
                    VectorFullPath fullPath = (VectorFullPath)child;
                    VectorFullPath fullCopy = new VectorFullPath(fullPath);
                    pathCopy = fullCopy;
                    // reset to defaults, then take over the source's values
                    fullCopy.strokeWidth = 0.0f;
                    fullCopy.strokeAlpha = 1.0f;
                    fullCopy.fillAlpha = 1.0f;
                    fullCopy.trimPathStart = 0.0f;
                    fullCopy.trimPathEnd = 1.0f;
                    fullCopy.trimPathOffset = 0.0f;
                    fullCopy.strokeLineCap = Paint.Cap.BUTT;
                    fullCopy.strokeLineJoin = Paint.Join.MITER;
                    fullCopy.strokeMiterLimit = 4.0f;
                    fullCopy.strokeColor = fullPath.strokeColor;
                    fullCopy.strokeWidth = fullPath.strokeWidth;
                    fullCopy.strokeAlpha = fullPath.strokeAlpha;
                    fullCopy.fillColor = fullPath.fillColor;
                    pathCopy.fillRule = fullPath.fillRule;
                    fullCopy.fillAlpha = fullPath.fillAlpha;
                    fullCopy.trimPathStart = fullPath.trimPathStart;
                    fullCopy.trimPathEnd = fullPath.trimPathEnd;
                    fullCopy.trimPathOffset = fullPath.trimPathOffset;
                    fullCopy.strokeLineCap = fullPath.strokeLineCap;
                    fullCopy.strokeLineJoin = fullPath.strokeLineJoin;
                    fullCopy.strokeMiterLimit = fullPath.strokeMiterLimit;
                } else {
                    // Any child that is not a group, a full path or a clip path stops the copy
                    // with an exception.
                    if (!(child instanceof VectorClipPath)) {
                        Logger2.throwIllegalState("Unknown object in the tree!");
                        throw null;
                    }

                    pathCopy = new VectorClipPath((VectorClipPath)child);
                }

                this.children.add(pathCopy);
                // Both full and clip paths are registered under pathName once they are added;
                // unnamed paths are skipped.
                String pathName = pathCopy.pathName;
                if (pathName != null) {
                    targetsByName.put(pathName, pathCopy);
                }
            }
        }

    }

    /**
     * Returns true as soon as one child is stateful; an empty group is never stateful.
     */
    @Override
    public final boolean isStateful() {
        for(int index = 0; index < this.children.size(); ++index) {
            if (((VectorNode)this.children.get(index)).isStateful()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The |= form still calls onStateChange on every child, so all children see the new state even
     * after one has reported a change; the result is true if any child did.
     */
    @Override
    public final boolean onStateChange(int[] state) {
        boolean changed = false;

        for(int index = 0; index < this.children.size(); ++index) {
            changed |= ((VectorNode)this.children.get(index)).onStateChange(state);
        }

        return changed;
    }

    /**
     * Scales and rotates around the pivot: move the pivot to the origin, scale, rotate, then move
     * back by pivot plus translation. With pivot (10, 10), scale 2 and no rotation or translation,
     * point (20, 10) becomes (10, 0), then (20, 0), then (30, 10), while (10, 10) stays put.
     */
    public final void updateLocalMatrix() {
        this.localMatrix.reset();
        this.localMatrix.postTranslate(-this.pivotX, -this.pivotY);
        this.localMatrix.postScale(this.scaleX, this.scaleY);
        this.localMatrix.postRotate(this.rotation, 0.0f, 0.0f);
        this.localMatrix.postTranslate(this.translateX + this.pivotX, this.translateY + this.pivotY);
    }

    public String getGroupName() {
        return this.groupName;
    }

    public Matrix getLocalMatrix() {
        return this.localMatrix;
    }

    public float getPivotX() {
        return this.pivotX;
    }

    public float getPivotY() {
        return this.pivotY;
    }

    public float getRotation() {
        return this.rotation;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getTranslateX() {
        return this.translateX;
    }

    public float getTranslateY() {
        return this.translateY;
    }

    /**
     * Each setter skips the rebuild when the value is unchanged; because NaN never equals itself,
     * setting NaN always triggers a rebuild.
     */
    public void setPivotX(float pivotX) {
        if (pivotX != this.pivotX) {
            this.pivotX = pivotX;
            this.updateLocalMatrix();
        }

    }

    public void setPivotY(float pivotY) {
        if (pivotY != this.pivotY) {
            this.pivotY = pivotY;
            this.updateLocalMatrix();
        }

    }

    public void setRotation(float rotation) {
        if (rotation != this.rotation) {
            this.rotation = rotation;
            this.updateLocalMatrix();
        }

    }

    public void setScaleX(float scaleX) {
        if (scaleX != this.scaleX) {
            this.scaleX = scaleX;
            this.updateLocalMatrix();
        }

    }

    public void setScaleY(float scaleY) {
        if (scaleY != this.scaleY) {
            this.scaleY = scaleY;
            this.updateLocalMatrix();
        }

    }

    public void setTranslateX(float translateX) {
        if (translateX != this.translateX) {
            this.translateX = translateX;
            this.updateLocalMatrix();
        }

    }

    public void setTranslateY(float translateY) {
        if (translateY != this.translateY) {
            this.translateY = translateY;
            this.updateLocalMatrix();
        }

    }
}
