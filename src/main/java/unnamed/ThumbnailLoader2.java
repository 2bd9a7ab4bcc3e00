/*
 * Loads a thumbnail bitmap for a file path as a coroutine body: mode 0 decodes the file as an
 * image, and any other mode renders the first PDF page into a bitmap 400 pixels wide. invoke
 * builds a fresh instance through create for the given continuation and runs invokeSuspend on it
 * with Unit. The result is the bitmap, or null when the file is missing, has no pages or fails to
 * render.
 */
package unnamed;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;

import kotlin.coroutines.Continuation;

public final class ThumbnailLoader2 extends SuspendLambda implements Function2<Object, Object, Object> {
	/**
	 * Chooses image versus PDF; create keeps 0 and maps every other value to 1, which
	 * invokeSuspend treats the same way.
	 */
	public final int mode;
   	public final String path;
	
	public ThumbnailLoader2(String path, Continuation continuation, int mode) {
		super(2, continuation);
		this.mode = mode;
		this.path = path;
	}
	
	@Override
	public final Continuation create(Object value, Continuation continuation) {
		switch (mode) {
			case 0:
				return new ThumbnailLoader2(path, continuation, 0);
			default:
				return new ThumbnailLoader2(path, continuation, 1);
		}
	}

	@Override
	public final Object invoke(Object scope, Object argument) {
		int mode = this.mode;
		Unit unitValue = Unit.INSTANCE;
		CoroutineScope coroutineScope = (CoroutineScope) scope;
		Continuation continuation = (Continuation) argument;
		switch (mode) {
			case 0:
				return ((ThumbnailLoader2)create(coroutineScope, continuation)).invokeSuspend(unitValue);
			default:
				return ((ThumbnailLoader2)create(coroutineScope, continuation)).invokeSuspend(unitValue);
		}
	}

	// Mode 0 decodes an image file; any other mode renders the first page of a PDF, 400px wide.
	@Override
	public final Object invokeSuspend(Object result) {
		try {
			final int mode = this.mode;
			PdfRenderer.Page page = null;
			Object fallback = null;
			String filePath = path;
			switch (mode) {
				case 0:
				{
					// Rethrows a failed result handed in by the coroutine machinery before any
					// file work starts.
					ResultUtils.throwOnFailure(result);
					File file = new File(filePath);
					// decodeFile itself returns null for a file it cannot decode, so both a
					// missing and an unreadable image give null.
					return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : fallback;
				}
				default:
				{
					ResultUtils.throwOnFailure(result);
					ParcelFileDescriptor fileDescriptor = null;
					PdfRenderer renderer = null;
					try {
						File file = new File(filePath);
						if (!file.exists()) {
							Logger2.INSTANCE.w("PDF file not found: " + filePath);
							return fallback;
						}
                    
						fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
						renderer = new PdfRenderer(fileDescriptor);
                    
						if (renderer.getPageCount() == 0) {
							Logger2.INSTANCE.w("PDF has no pages: " + filePath);
							return fallback;
						}

						PdfRenderer.Page page2 = renderer.openPage(0);
						page = page2;
                    
						// Height keeps the page's aspect ratio: a 612 by 792 page gives scale
						// 400/612, about 0.654, and height 517 after the cast truncates.
						int targetWidth = 400;
						float scale = (float)targetWidth / page2.getWidth();
						int targetHeight = (int)(page2.getHeight() * scale);

						Bitmap badTiff = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
						// Filled white first because render draws only the page content onto the
						// bitmap and leaves the other pixels as they were.
						badTiff.eraseColor(Color.WHITE);
						page2.render(badTiff, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    
						// Resources close in reverse order of opening, and each reference is
						// nulled so the finally block does not close it a second time.
						page2.close();
						page = null;
						renderer.close();
						renderer = null;
						fileDescriptor.close();
						fileDescriptor = null;
						return badTiff;
					} catch (Exception e) {
						// Any Exception is logged and falls through to return null; a Throwable
						// that is not an Exception reaches the outer catch instead.
						Logger2.INSTANCE.e(e, "Failed to render PDF first page: " + filePath);
					} finally {
						if (page != null) {
							page.close();
						}
						if (renderer != null) {
							renderer.close();
						}
						if (fileDescriptor != null) {
							fileDescriptor.close();
						}
					}
					return fallback;
				}
			}
		} catch (Throwable thrown) {
			// Rethrows unchanged, including checked exceptions such as an IOException thrown while
			// closing in the finally block.
			throw sneakyThrow(thrown);
		}
	}
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T{
		throw (T) thrown;
	}
}
