/* Stand-in for PhotoView's tap callback (see PhotoView.java in this folder). */
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
