/*
 * Dims the whole bounds with a translucent fill and cuts a fully transparent rounded window where
 * the scan frame sits. Drawing goes into an offscreen layer, so the CLEAR paint erases only the
 * dim fill and not the content beneath. The layer is then composited back.
 */
package unnamed;

import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class ScanOverlayDrawable extends Drawable {

	public final ScanQRCodeActivity activity;
	public final Paint clearPaint;
	public final Paint dimPaint;
	public final float frameLeft;
	public final float frameTop;
	public final float frameRight;
	public final float frameBottom;

	public ScanOverlayDrawable(float f, float f2, float f3, float f4, ScanQRCodeActivity scanQRCodeActivity) {
		super();
		this.frameLeft = f;
		this.frameTop = f2;
		this.frameRight = f3;
		this.frameBottom = f4;
		this.activity = scanQRCodeActivity;
		Paint paint = new Paint();
		paint.setColor(-1291845632);
		paint.setStyle(Paint.Style.FILL);
		this.dimPaint = paint;
		Paint paint2 = new Paint();
		paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint2.setStyle(Paint.Style.FILL);
		this.clearPaint = paint2;
	}

	@Override
	public final void draw(Canvas canvas) {
		canvas.getClass();
		int iSaveLayer = canvas.saveLayer(null, null);
		Rect bounds = getBounds();
		bounds.getClass();
		canvas.drawRect(new RectF(bounds), this.dimPaint);
		float f = this.frameRight;
		float f2 = this.frameBottom;
		float f3 = this.frameLeft;
		float f4 = this.frameTop;
		// The corner radius is 12 dp converted with the activity's display density, e.g. 36 px at
		// density 3.
		canvas.drawRoundRect(new RectF(f3, f4, f, f2), 12.0f * this.activity.getResources().getDisplayMetrics().density, 12.0f * this.activity.getResources().getDisplayMetrics().density, this.clearPaint);
		canvas.restoreToCount(iSaveLayer);
	}

	@Override
	public final int getOpacity() {
		// -3 is PixelFormat.TRANSLUCENT, matching the partly transparent overlay.
		return -3;
	}

	/**
	 * Alpha and color filter calls are ignored; the paints stay as built in the constructor.
	 */
	@Override
	public final void setAlpha(int i) {
	}

	@Override
	public final void setColorFilter(ColorFilter colorFilter) {
	}
}
