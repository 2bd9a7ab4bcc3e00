/*
 * Item decoration that, after the items are drawn, strokes one line per entry in keylines with a
 * shared Paint. The stroke width comes from a dimension resource. Each line's orientation follows
 * the carousel layout manager's E0() result.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CarouselKeylineDecoration extends BaseItemDecoration
{
    public final Paint paint;
    public final List keylines;

    public CarouselKeylineDecoration() {
        paint = new Paint();
        keylines = Collections.unmodifiableList(new ArrayList());
        paint.setStrokeWidth(5F);
        paint.setColor(0xffff00ff);
    }

    @Override
    public final void drawOver(Canvas canvas, RecyclerView recycleView) {
        // The width is read from resources on every draw, replacing the 5F set in the constructor.
        float dimension = recycleView.getResources().getDimension(2131099912);
        paint.setStrokeWidth(dimension);
        for (Iterator iterator = keylines.iterator(); iterator.hasNext();) {
            ((CarouselKeyline)iterator.next()).getClass();
            paint.setColor(ColorMath.blendArgb(0xffff00ff, 0xff0000ff, 0.0F));
            // The RecyclerView's layout manager must be a CarouselLayoutManager or these casts
            // throw. When isHorizontal() is true the line runs vertically at x = 0 from q.f() to q.b();
            // otherwise it runs horizontally at y = 0 from q.c() to q.d().
            if (((CarouselLayoutManager)recycleView.getLayoutManager()).isHorizontal()) {
                float f = ((CarouselLayoutManager)recycleView.getLayoutManager()).q.f();
                canvas.drawLine(0.0F, f, 0.0F, ((CarouselLayoutManager)recycleView.getLayoutManager()).q.b(), paint);
            }
            else {
                canvas.drawLine(((CarouselLayoutManager)recycleView.getLayoutManager()).q.c(), 0.0F, ((CarouselLayoutManager)recycleView.getLayoutManager()).q.d(), 0.0F, paint);
            }
        }
    }
}
