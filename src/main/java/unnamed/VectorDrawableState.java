/*
 * Renders a tree of vector groups and paths onto a Canvas and holds the drawable-wide size,
 * viewport and alpha values. drawGroup walks the tree depth first, composing each group's local
 * matrix onto its parent's. For each path it builds a Path from the path data and maps it from
 * viewport units to the pixel size passed in. It then either intersects the canvas clip with that
 * shape or fills and strokes it. The renderPath, clipPath, pathMeasure, finalMatrix and the two
 * Paints are reused for every path, so each draw overwrites them and one drawGroup call must
 * finish before another starts on the same state.
 */
package unnamed;
import androidx.core.graphics.PathParser.PathDataNode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import java.util.ArrayList;

public final class VectorDrawableState {

    public static final Matrix SCRATCH_MATRIX = new Matrix();
    public final VectorGroup rootGroup;

    /**
     * Scratch matrix reused for every path: the child's accumulated matrix followed by the
     * viewport-to-pixel scale, meaningful only while one path is being drawn.
     */
    public final Matrix finalMatrix = new Matrix();
    /**
     * Holds the current path's untransformed geometry, rebuilt from pathData and, when trimming
     * applies, replaced by the trimmed segments.
     */
    public final Path renderPath;
    /**
     * Holds the current path after pathMatrix is applied; it is the clip shape for clip paths and
     * the shape that is filled and stroked otherwise.
     */
    public final Path clipPath;
    public float baseWidth = 0;
    public float baseHeight = 0;
    /**
     * Size of the coordinate space the path data is written in; drawGroup divides the target pixel
     * size by these, so they must be non-zero for the scale to be finite.
     */
    public float viewportWidth = 0;
    public float viewportHeight = 0;
    /**
     * Lies in 0 to 255 when set through setAlpha with a value between 0 and 1; setRootAlpha stores
     * any int as given.
     */
    public int rootAlpha = 0xFF;
    public String rootName = null;
    public Boolean cachedTint = null;
    /**
     * Name-to-node map; the copy constructor registers this state under rootName and passes the
     * map to the copied root group.
     */
    public final ArrayMap2 namedNodes = new ArrayMap2(0);
    public Paint strokePaint;
    public Paint fillPaint;
    /**
     * Created on the first trimmed path and reused for every later one.
     */
    public PathMeasure pathMeasure;
    /**
     * Starts with an empty root group, empty scratch paths, zero sizes and full alpha.
     */
    public VectorDrawableState() {
        this.rootGroup = new VectorGroup();
        this.renderPath = new Path();
        this.clipPath = new Path();
    }

    /**
     * Copies sizes, alpha, name and cachedTint, and builds a new root group from the source root.
     * namedNodes is already initialized because field initializers run before the constructor
     * body. The Paints and pathMeasure are not copied and are created lazily on the first draw.
     */
    public VectorDrawableState(VectorDrawableState vectorState) {
        rootGroup = new VectorGroup(vectorState.rootGroup, this.namedNodes);
        renderPath = new Path(vectorState.renderPath);
        clipPath = new Path(vectorState.clipPath);

        baseWidth = vectorState.baseWidth;
        baseHeight = vectorState.baseHeight;
        viewportWidth = vectorState.viewportWidth;
        viewportHeight = vectorState.viewportHeight;
        rootAlpha = vectorState.rootAlpha;
        rootName = vectorState.rootName;
        if (vectorState.rootName != null) {
            namedNodes.put(vectorState.rootName, this);
        }
        cachedTint = vectorState.cachedTint;
    }

    /**
     * Draws vectorGroup and its descendants into a target of i by j pixels, where currentMatrix is
     * the parent's accumulated transform in viewport units.
     */
    public final void drawGroup(VectorGroup vectorGroup, Matrix currentMatrix, Canvas canvas, int i, int j) {
        // The group's matrix is the parent's matrix
        // with the group's local transformation applied.


        vectorGroup.matrix.set(currentMatrix);

        // preConcat applies localMatrix first, so child coordinates pass through the group
        // transform and then the parent's; the result is stored on the group and shared by all of
        // its children.
        vectorGroup.matrix.preConcat(vectorGroup.localMatrix);

        // Save the current clip information, which is local to this group.
        canvas.save();
        final ArrayList<VectorNode> children = vectorGroup.children;
        for (VectorNode vectorNode : children) {
            final Matrix childMatrix = vectorGroup.matrix;
            if (vectorNode instanceof VectorGroup) {
                VectorGroup inner = (VectorGroup) vectorNode;
                drawGroup(inner, childMatrix, canvas, i, j);
            } else if (vectorNode instanceof VectorPath) {
                VectorPath path = (VectorPath) vectorNode;
                // Viewport-to-pixel factors; for example, i = 48 with viewportWidth = 24 gives 2,
                // and minScale is the smaller of the two factors.
                float width = i / viewportWidth;
                float height = j / viewportHeight;
                float minScale = Math.min(width, height);
                Matrix pathMatrix = finalMatrix;

                pathMatrix.set(childMatrix);
                pathMatrix.postScale(width, height);

                // The length of the corresponding translated X, Y axes.
                float[] scratch = new float[]{0F, 1F, 1F, 0F};
                // mapVectors ignores translation, so the vectors (0,1) and (1,0) come back as the
                // matrix's scaled and rotated axes.
                childMatrix.mapVectors(scratch);
                float lenX = (float) Math.hypot(scratch[0], scratch[1]);
                float lenY = (float) Math.hypot(scratch[2], scratch[3]);
                float crossProduct = scratch[0] * scratch[3] - scratch[1] * scratch[2];
                float maxScale = Math.max(lenX, lenY);

                // Dividing the area scale by the longer axis gives the shorter axis scale. For
                // example, x scale 2 and y scale 3 map the vectors to (0,3) and (2,0), giving lenX
                // = 3, lenY = 2, cross = -6 and strokeScale = 6 / 3 = 2. Zero means the matrix
                // collapses the path, and the path is then skipped entirely, including clip paths.
                float strokeScale = maxScale > 0F ? Math.abs(crossProduct) / maxScale : 0F;

                if (strokeScale != 0F) {
                    Path p = renderPath;
                    p.reset();

                    PathDataNode[] nodes = path.pathData;
                    if (nodes != null) {
                        PathDataNode.toPath(path.pathData,p);
                    }
                    Path localPath = clipPath;
                    localPath.reset();
                    if (path instanceof VectorClipPath) {
                        // fillType 0 selects non-zero winding; any other value selects even-odd.
                        localPath.setFillType(path.fillType == 0 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);

                        localPath.addPath(p, pathMatrix);
                        // The clip stays on the canvas until the restore at the end of this group,
                        // narrowing the siblings after it and their subtrees.
                        canvas.clipPath(localPath);

                    } else {
                        VectorFullPath fullPath = (VectorFullPath) path;
                        float trimPathStart = fullPath.trimStart;
                        float trimPathEnd = fullPath.trimEnd;

                        float fillAlpha = fullPath.fillAlpha;
                        float strokeAlpha = fullPath.strokeAlpha;
                        // Start 0 with end 1 counts as untrimmed, so measuring is skipped even
                        // when trimOffset is non-zero.
                        if (!(trimPathStart == 0F && trimPathEnd == 1F)) {
                            // The offset shifts both ends and wraps non-negative sums into [0, 1);
                            // for example, start 0.5, end 1 and offset 0.25 give 0.75 and 0.25.
                            trimPathStart = (trimPathStart + fullPath.trimOffset) % 1F;
                            trimPathEnd = (trimPathEnd + fullPath.trimOffset) % 1F;

                            if (pathMeasure == null) {
                                pathMeasure = new PathMeasure();
                            }


                            // PathMeasure.getLength reports the length of the current contour
                            // only, here the first one in p.
                            pathMeasure.setPath(p, false);

                            float len = pathMeasure.getLength();

                            trimPathStart = trimPathStart * len;

                            trimPathEnd = trimPathEnd * len;
                            p.reset();
                            PathMeasure maThis = pathMeasure;
                            // When start is past end, the trimmed range wraps through the path's
                            // origin and is built from two segments; with the example above and
                            // length 100, this takes 75 to 100 and then 0 to 25.
                            if (trimPathStart > trimPathEnd) {
                                maThis.getSegment(trimPathStart, len, p, true);
                                maThis.getSegment(0f, trimPathEnd, p, true);
                            } else {
                                maThis.getSegment(trimPathStart, trimPathEnd, p, true);
                            }
                            p.rLineTo(0f, 0f);
                        }

                        localPath.addPath(p, pathMatrix);
                        final DelayedFetcher fillInfo = fullPath.fillData;
                        // Fill is drawn only with a shader or a non-zero color int; color 0 skips
                        // it, while other colors with zero alpha still draw.
                        if ((Shader) fillInfo.shader != null || fillInfo.color != 0) {
                            if (fillPaint == null) {
                                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                fillPaint.setStyle(Paint.Style.FILL);

                            }

                            final Paint fillPaintThis = fillPaint;
                            Shader fillShader = (Shader) fillInfo.shader;
                            if (fillShader != null) {
                                // The shader gets the same matrix as the path, so shader
                                // coordinates given in viewport units line up with the path.
                                fillShader.setLocalMatrix(pathMatrix);
                                fillPaintThis.setShader(fillShader);
                                // With a shader, fillAlpha becomes the paint alpha, rounded, so
                                // 0.5 gives 128.
                                fillPaintThis.setAlpha((int) Math.round(255f * fillAlpha));
                            } else {
                                fillPaintThis.setShader(null);
                                fillPaintThis.setAlpha(0xff);
                                int fillColor = fillInfo.color;

                                final PorterDuff.Mode mode = VectorConstants.DEFAULT_TINT_MODE;

                                // Without a shader the paint stays opaque and fillAlpha scales the
                                // color's own alpha, truncating; for example, 0x80FF0000 with
                                // fillAlpha 0.5 gives alpha 64, so 0x40FF0000.
                                fillColor = fillColor & 0x00FFFFFF | (int) (Color.alpha(fillColor) * fillAlpha) << 24;
                                fillPaintThis.setColor(fillColor);
                            }
                            // The Paint is shared across paths, so it is reset here on every draw.
                            fillPaintThis.setColorFilter(null);
                            localPath.setFillType(fullPath.fillType == 0 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);

                            canvas.drawPath(localPath, fillPaintThis);
                        }

                        final DelayedFetcher strokeInfo = fullPath.strokeData;
                        if ((Shader) strokeInfo.shader != null || strokeInfo.color != 0) {
                            if (strokePaint == null) {
                                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                strokePaint.setStyle(Paint.Style.STROKE);
                            }

                            Paint strokePaintThis = strokePaint;
                            // Join and cap are set only when non-null, so a null value keeps
                            // whatever an earlier path left on the shared stroke Paint.
                            final Paint.Join join = fullPath.strokeJoin;

                            if (join != null) {
                                strokePaintThis.setStrokeJoin(join);
                            }


                            final Paint.Cap cap = fullPath.strokeCap;
                            if (cap != null) {
                                strokePaintThis.setStrokeCap(cap);
                            }

                            strokePaintThis.setStrokeMiter(fullPath.strokeMiter);


                            Shader strokeShader = (Shader) strokeInfo.shader;
                            if (strokeShader != null) {
                                strokeShader.setLocalMatrix(pathMatrix);
                                strokePaintThis.setShader(strokeShader);
                                strokePaintThis.setAlpha((int) Math.round(255f * strokeAlpha));
                            } else {
                                strokePaintThis.setShader(null);
                                strokePaintThis.setAlpha(0xff);
                                int strokeColor = strokeInfo.color;

                                final PorterDuff.Mode mode = VectorConstants.DEFAULT_TINT_MODE;

                                strokeColor = strokeColor & 0x00FFFFFF | (int) (Color.alpha(strokeColor) * strokeAlpha) << 24;
                                strokePaintThis.setColor(strokeColor);
                            }

                            strokePaintThis.setColorFilter(null);

                            // Width follows the smaller viewport factor and the matrix's shorter
                            // axis; with the numbers above, strokeWidth 1 becomes 1 × 2 × 2 = 4
                            // pixels.
                            strokePaintThis.setStrokeWidth(fullPath.strokeWidth * (minScale * strokeScale));
                            canvas.drawPath(localPath, strokePaintThis);
                        }


                    }
                }
            }
        }
        // Restoring here removes every clip added by this group's clip paths, so they never narrow
        // drawing outside the group.
        canvas.restore();
    }


    public float getAlpha() {
        // Converts the 0 to 255 root alpha to 0 to 1; 255 gives 1.0 and 128 gives about 0.502.
        return getRootAlpha() / 255f;
    }

    public int getRootAlpha() {
        return rootAlpha;
    }

    public void setAlpha(float alpha) {
        // Multiplies by 255 and truncates without clamping, so 0.5 stores 127 and 1.5 stores 382.
        setRootAlpha((int) (255 * alpha));
    }

    public void setRootAlpha(int alpha) {
        rootAlpha = alpha;
    }


}
