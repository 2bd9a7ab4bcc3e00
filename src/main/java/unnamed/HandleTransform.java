/*
 * Position and direction vectors in the plane, with a reusable Matrix to rotate both. The
 * direction starts as (1, 0) and the position at the origin. rotate turns both vectors about the
 * origin, while move steps the position sideways from the direction.
 */
package unnamed;

import android.graphics.Matrix;

import java.util.Arrays;

public final class HandleTransform {

    public final float[] direction;

    public final Matrix matrix;

    public final float[] position = new float[2];

    public HandleTransform() {
        float[] dir = new float[2];
        this.direction = dir;
        dir[0] = 1.0f;
        this.matrix = new Matrix();
    }

    // Moves the position perpendicular to the current direction.
    public final void move(float distance) {
        float[] dir = this.direction;
        // Adding a quarter turn to the direction's angle gives the sideways heading: direction (1,
        // 0) has angle 0, so move(10) adds (0, 10) to the position.
        float angle = (float) (Math.atan2((double) dir[1], (double) dir[0]) + 1.5707963267948966d);
        float[] pos = this.position;
        pos[0] = (float) (Math.cos((double) angle) * (double) distance + (double) pos[0]);
        pos[1] = (float) (Math.sin((double) angle) * (double) distance + (double) pos[1]);
    }

    /**
     * Restores the starting state of position (0, 0), direction (1, 0) and an identity matrix.
     */
    public final void reset() {
        Arrays.fill(this.position, 0.0f);
        float[] dir = this.direction;
        Arrays.fill(dir, 0.0f);
        dir[0] = 1.0f;
        this.matrix.reset();
    }

    public final void rotate(float degrees) {
        Matrix rotation = this.matrix;
        rotation.reset();
        // setRotate turns about the origin, so the position swings around (0, 0) rather than about
        // itself; the direction keeps its length under the rotation.
        rotation.setRotate(degrees);
        rotation.mapPoints(this.position);
        rotation.mapPoints(this.direction);
    }
}
