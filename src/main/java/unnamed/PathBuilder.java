/*
 * Records an outline as points and segments while tracking the current position and heading.
 * lineTo adds a point and a line, turning through rotateTo first. appendTo replays the points onto
 * a Path through a Matrix, and reset clears everything and restarts from a new origin.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public final class PathBuilder {
    public final ArrayList points;
    public final ArrayList segments;
    public float startX;
    public float startY;
    public float currentX;
    public float currentY;
    public float startAngle;
    public float currentAngle;

    public PathBuilder() {
        points = new ArrayList();
        segments = new ArrayList();
        reset(0.0f, 0.0f, 270.0f, 0.0f);
    }

    /**
     * Adds an in-place arc only for forward turns of at most 180 degrees modulo 360. For example,
     * turning from 350 to 10 gives (10-350+360)%360 = 20. Larger sweeps add nothing and leave
     * currentAngle unchanged.
     */
    public final void rotateTo(float toAngle) {
        float f = this.currentAngle;
        if (f != toAngle) {
            float sweep = (toAngle - f + 360.0f) % 360.0f;
            if (!(sweep > 180.0f)) {
                ArcSegment arc = new ArcSegment(currentX, currentY, currentX, currentY);
                arc.startAngle = currentAngle;
                arc.sweepAngle = sweep;
                this.segments.add(new ArcCommand(arc));
                this.currentAngle = toAngle;
            }
        }
    }

    public final void appendTo(Matrix m, Path path) {
        ArrayList points = this.points;
        int size = points.size();
        for (int i = 0; i < size; i++) {
            ((PathCommand) points.get(i)).applyTo(m, path);
        }
    }

    public final void lineTo(float toX, float toY) {
        PointNode pointNode = new PointNode();
        pointNode.x = toX;
        pointNode.y = toY;
        this.points.add(pointNode);
        LineSegment arc = new LineSegment(pointNode, currentX, currentY);
        float angle = 270.0f;
        // The heading is the line's angle plus 270. The turn is recorded before the line, and
        // currentAngle takes the new heading even when rotateTo skipped the arc.
        float newAngle = arc.angle() + angle;
        float endAngle = arc.angle() + angle;
        rotateTo(newAngle);
        this.segments.add(arc);
        this.currentAngle = endAngle;
        this.currentX = toX;
        this.currentY = toY;
    }

    public final void reset(float x, float y, float startAngle, float sweep) {
        this.startX = x;
        this.startY = y;
        this.currentX = x;
        this.currentY = y;
        this.currentAngle = startAngle;
        // Stores the heading after the initial sweep, wrapped below 360, so the constructor's
        // reset(0, 0, 270, 0) gives 270.
        this.startAngle = (sweep + startAngle) % 360.0f;
        List list = this.points;
        list.clear();
        this.segments.clear();
    }
}
