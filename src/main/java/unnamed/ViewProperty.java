/*
 * Reads and writes one float property of a View, chosen by propertyId: 0 alpha, 1 scaleX, 2
 * scaleY, 3 rotation, 4 rotationX, any other value rotationY. readFloat and writeFloat use the
 * same mapping, so a value read can be written back to the same property. A target that is not a
 * View throws ClassCastException.
 */
package unnamed;

import android.view.View;

public final class ViewProperty extends QrCodeHelper {
    public final int propertyId;

    public ViewProperty(int propertyId) {
        super();
        this.propertyId = propertyId;
    }

    @Override
    public final float readFloat(Object target) {
        // The default case covers 5 as well as every negative or larger id, mapping all of them to
        // rotationY.
        switch(this.propertyId) {
            case 0:
                return ((View)target).getAlpha();
            case 1:
                return ((View)target).getScaleX();
            case 2:
                return ((View)target).getScaleY();
            case 3:
                return ((View)target).getRotation();
            case 4:
                return ((View)target).getRotationX();
            default:
                return ((View)target).getRotationY();
        }
    }

    @Override
    public final void writeFloat(Object target, float value) {
        // Same mapping as readFloat, so any unlisted id writes rotationY.
        switch(this.propertyId) {
            case 0:
                ((View)target).setAlpha(value);
                break;
            case 1:
                ((View)target).setScaleX(value);
                break;
            case 2:
                ((View)target).setScaleY(value);
                break;
            case 3:
                ((View)target).setRotation(value);
                break;
            case 4:
                ((View)target).setRotationX(value);
                break;
            default:
                ((View)target).setRotationY(value);
        }
    }
}
