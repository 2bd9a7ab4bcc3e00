/*
 * Looks up a CamcorderProfile, and checks whether one exists, for a given camera id and quality
 * level.
 */
package unnamed;

import android.media.CamcorderProfile;

public interface ProfileQuery {
    CamcorderProfile getProfile(int cameraId, int quality);

    boolean hasProfile(int cameraId, int quality);
}
