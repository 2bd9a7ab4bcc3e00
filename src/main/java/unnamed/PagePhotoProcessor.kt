/*
 * Turns a photo of a page into a cropped, perspective-corrected image, with the crop choice and
 * the corrected result each reviewed by a caller-supplied sender. pickPageCandidate decodes a
 * review-size and a detection-size copy, warps every detected quad into a JPEG candidate and sends
 * them with the original, then maps the reply to a quad or to null for the original photo.
 * renderCorrectedPhoto then renders that quad to a cache file at up to 4096 px, sends a preview
 * sheet for approval and deletes the file unless it is approved. All bitmap decoding goes through
 * decodeScaledBitmap and is serialized by DECODE_MUTEX, which is released before waiting on a
 * sender. Any failure other than cancellation is logged and turns into null, meaning "keep the
 * original".
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min

/**
 * Turns a photo of a page into a cropped full-page image.
 *
 * Candidate quads come from [DocumentScanner]; the crop choice and the corrected result are
 * reviewed through the supplied sender, and every failure falls back to the original photo.
 */
class PagePhotoProcessor(private val context: Context) {

	/** A candidate quad together with its cropped JPEG. */
	private data class PhotoCandidate(val polygon: Polygon, val bytes: ByteArray)
	/**
	 * Holds the candidates together with the JPEG of the review-size original photo that is sent
	 * alongside them.
	 */
	private data class PhotoCandidates(val candidates: List<PhotoCandidate>, val originalBytes: ByteArray)

	/**
	 * Null when decoding fails, no quad is left after exclusions, or no quad could be warped. Both
	 * bitmaps are recycled in the finally blocks on every path.
	 */
	private suspend fun decodeCandidates(uri: Uri): PhotoCandidates? {
		val original = loadBitmap(uri, ORIGINAL_MAX_DIM) ?: return null
		try {
			val working = loadBitmap(uri, WORKING_MAX_DIM) ?: return null
			try {
				val detection = DocumentScanner.detectCards(working)
				// Only candidates not listed as excluded by the detector are offered.
				val polygons = detection.candidates.filter { it !in detection.excluded }
				if (polygons.isEmpty()) return null
				// Cancellation is checked before each warp so a cancelled pick stops between
				// candidates; compressToJpeg(true) recycles each warped bitmap once it is encoded.
				val candidates = polygons.mapNotNull { candidate ->
					currentCoroutineContext().ensureActive()
					DocumentScanner.warpCard(working, candidate, keepLandscape = true,
						maxOutDim = CANDIDATE_MAX_DIM, maxUpscale = CANDIDATE_MAX_UPSCALE)
						?.let { PhotoCandidate(candidate, it.compressToJpeg(true)) }
				}
				// Not recycled here because the outer finally recycles the original.
				val originalBytes = original.compressToJpeg(false)
				return if (candidates.isEmpty()) null else PhotoCandidates(candidates, originalBytes)
			} finally {
				working.recycle()
			}
		} finally {
			original.recycle()
		}
	}

	/** Decodes and detects candidate crops and asks [send] to choose one; null keeps the original photo. */
	suspend fun pickPageCandidate(uri: Uri, send: SendImagesGroup): Polygon? {
		// The limiter is held only while decoding, so a slow reply from send doesn't block other
		// decodes.
		try {
			DECODE_MUTEX.acquire()
			val decoded = try {
				decodeCandidates(uri)
			} finally {
				DECODE_MUTEX.release()
			}
			val (candidates, originalBytes) = decoded ?: return null
			// Edge labels of each candidate quad, numbered from 1.
			val polygons = candidates.map { it.polygon }
			// Numbers come from the candidate's position, so labels still match the image order
			// when some quads yield no labels and are dropped.
			val rects = polygons.mapIndexedNotNull { i, polygon ->
				DocumentScanner.edgeLabels(polygon).takeIf { it.isNotEmpty() }
					?.let { FrameContactCandidate(i + 1, it) }
			}
			val reply = send(originalBytes, CropOptions(candidates.map { it.bytes }, rects))
			// The reply names a candidate or ORIGINAL (null); anything else is rejected and
			// falls back to the original.
			val index = VisionReplyParser.parseChoiceIndex(polygons.size, reply)
				?: if (VisionReplyParser.parseJsonObject(reply).optString("choice").trim() == "ORIGINAL") null
				else throw InvalidChoiceException("Invalid page photo crop choice.")
			// Logs the 1-based choice, e.g. index 0 is logged as 1.
			Logger.d("Page photo review: candidates=%d choice=%s", polygons.size,
				index?.let { it + 1 } ?: "ORIGINAL")
			return index?.let { polygons[it] }
		} catch (c: CancellationException) {
			throw c
		} catch (e: Exception) {
			// Invalid choices, parse errors and sender failures all end here and keep the original
			// photo.
			Logger.w("Page photo review fell back to original (%s, desktop code %s)",
				e.javaClass.simpleName, (e as? DesktopCodeException)?.code)
			return null // fall back to the whole photo unchanged
		}
	}

	/** Runs the local screening on a downsampled decode of [uri]; null if it can't be decoded or fails. */
	suspend fun screenPhotoLocally(uri: Uri, fitFrame: Boolean): CropResult? =
		try {
			DECODE_MUTEX.acquire()
			try {
				// Uses the same review-size decode as the original sent for review; the bitmap is
				// recycled whether findCard returns or throws.
				loadBitmap(uri, ORIGINAL_MAX_DIM)?.let { working ->
					try {
						DocumentScanner.findCard(working, detectFrame = fitFrame)
					} finally {
						working.recycle()
					}
				}
			} finally {
				DECODE_MUTEX.release()
			}
		} catch (c: CancellationException) {
			throw c
		} catch (e: Exception) {
			Logger.w("Page photo local screening failed (%s)", e.javaClass.simpleName)
			null
		}

	/**
	 * Picks a crop for [uri], renders it and has the result reviewed. Returns the rendered image if
	 * it was accepted, else null; a rendered file that was not accepted is deleted.
	 */
	suspend fun renderCorrectedPhoto(uri: Uri, send: ReviewImageSender): ImageData? {
		// Null means the original photo was kept, so nothing is rendered.
		val polygon = pickPageCandidate(uri, send) ?: return null
		// Tracked outside the try so the finally can delete the file on every path that didn't
		// accept it, including cancellation and exceptions.
		var rendered: ImageData? = null
		var accepted = false
		try {
			DECODE_MUTEX.acquire()
			val prepared = try {
				// Rendering and preview decoding run under the limiter; the review below runs
				// after it is released.
				renderCropToFile(uri, polygon)?.let { image ->
					rendered = image
					val (previewImage, flag) = CloseableUtils.decodeScaledImage(image.file)
					Triple(image, CloseableUtils.buildCorrectedPhotoSheet(previewImage), flag)
				}
			} finally {
				DECODE_MUTEX.release()
			}
			// Null when rendering failed; the finally has nothing to delete because
			// renderCropToFile removes its own partial file.
			val (image, sheet, previewFlag) = prepared ?: return null
			// Without a sheet to review, the render is accepted as is.
			var approved = true
			if (sheet != null) {
				val reply = send(sheet, CorrectedPhotoReview(previewFlag))
				approved = VisionReplyParser.isApproved(reply)
			}
			// Checked before setting accepted, so a cancellation arriving during review throws and
			// the finally still deletes the file.
			currentCoroutineContext().ensureActive()
			accepted = approved
			Logger.d("Page photo corrected review: %s", if (approved) "OK" else "REJECTED")
			return if (accepted) image else null
		} catch (c: CancellationException) {
			throw c
		} catch (e: Exception) {
			Logger.w("Page photo corrected review failed (%s, desktop code %s)",
				e.javaClass.simpleName, (e as? DesktopCodeException)?.code)
			return null
		} finally {
			if (!accepted) rendered?.file?.delete()
		}
	}

	/**
	 * Render the crop of [polygon] to a cache file at high resolution.
	 * Returns null if decoding, warping or writing fails. On failure any partially-written file is
	 * deleted so no orphaned "page-photo-*.jpg" is left in the cache directory.
	 */
	fun renderCropToFile(uri: Uri, polygon: Polygon): ImageData? {
		// Declared outside the try so the catch can delete a file that was created before a
		// failure.
		var outputFile: File? = null
		try {
			// The source bitmap is recycled right after warping, whether it succeeded or threw,
			// before anything is written.
			val bitmap = loadBitmap(uri, RENDER_MAX_DIM) ?: return null
			val warped = try {
				DocumentScanner.warpCard(bitmap, polygon, keepLandscape = true,
					maxOutDim = RENDER_MAX_DIM, maxUpscale = RENDER_MAX_UPSCALE)
			} finally {
				bitmap.recycle()
			} ?: return null
			try {
				outputFile = File.createTempFile("page-photo-", ".jpg", context.cacheDir)
				outputFile.outputStream().use { out ->
					check(warped.compress(Bitmap.CompressFormat.JPEG, RENDER_JPEG_QUALITY, out))
				}
				// Returning inside the try still runs the finally, so the warped bitmap is
				// recycled after the file is written.
				return ImageData(polygon, outputFile)
			} finally {
				warped.recycle()
			}
		} catch (e: Exception) {
			outputFile?.delete()
			Logger.w("Page photo rendering failed (%s)", e.javaClass.simpleName)
			return null
		}
	}

	/**
	 * Decode a preview-size bitmap (for the viewer), from the rendered [image] if there is one, else
	 * from [uri]; tolerant of smaller sources.
	 */
	fun loadPreviewBitmap(uri: Uri, image: ImageData?, maxDim: Int): Bitmap? =
		try {
			// A minDim of 1 lets any image with non-zero dimensions through. The lambda runs for
			// each pass (bounds, pixels, EXIF), opening a fresh stream each time and preferring
			// the rendered file.
			decodeScaledBitmap(maxDim, 1) {
				image?.file?.inputStream() ?: context.contentResolver.openInputStream(uri)
			}
		} catch (e: Exception) {
			Logger.w("Page photo preview could not be opened (%s)", e.javaClass.simpleName)
			null
		}

	/** Decode [uri] downsampled to at most [maxDim], EXIF-oriented. Null if not a supported image or too small. */
	fun loadBitmap(uri: Uri, maxDim: Int): Bitmap? {
		val resolver = context.contentResolver
		// A missing type becomes "", which fails the image/ check and returns null.
		val mime = (resolver.getType(uri) ?: "").lowercase()
		if (!mime.startsWith("image/") || mime in UNSUPPORTED_MIME_TYPES) return null
		return decodeScaledBitmap(maxDim, MIN_DETECTION_DIM) { resolver.openInputStream(uri) }
	}

	companion object {
		/** Longest edge of the photo sent for review and used for local screening. */
		const val ORIGINAL_MAX_DIM = 1320
		/** Longest edge when decoding for detection. */
		const val WORKING_MAX_DIM = 4096
		/** Longest edge of the high-resolution copy used to render the final crop. */
		const val RENDER_MAX_DIM = 4096
		/** Serializes decoding so that only one photo is decoded at a time. */
		val DECODE_MUTEX = ConcurrencyLimiter(1)
		/**
		 * JPEG quality for rendered files; REVIEW_JPEG_QUALITY is used for in-memory review
		 * images.
		 */
		const val RENDER_JPEG_QUALITY = 94
		/**
		 * Images whose shorter edge is below this are rejected by loadBitmap.
		 */
		const val MIN_DETECTION_DIM = 80
		const val CANDIDATE_MAX_DIM = 1250
		const val CANDIDATE_MAX_UPSCALE = 1250
		const val RENDER_MAX_UPSCALE = 4096
		const val REVIEW_JPEG_QUALITY = 86
		/** Upper bound on decoded pixels after sampling. */
		const val MAX_DECODE_PIXELS = 12_582_912L
		val UNSUPPORTED_MIME_TYPES = setOf("image/gif", "image/svg+xml", "image/avif")

		/**
		 * Decodes the stream from [open] with a power-of-two sample size, applies the EXIF
		 * orientation and scales the longest edge down to [maxDim]. Null if the image is smaller
		 * than [minDim] or can't be decoded.
		 */
		fun decodeScaledBitmap(maxDim: Int, minDim: Int, open: () -> InputStream?): Bitmap? {
			val options = BitmapFactory.Options()
			options.inJustDecodeBounds = true
			// If the stream can't be opened or read, outWidth and outHeight stay non-positive, so
			// the size check below returns null for any minDim of 1 or more.
			open()?.use { BitmapFactory.decodeStream(it, null, options) }
			if (min(options.outWidth, options.outHeight) < minDim) return null
			// Smallest power of two that keeps the decode near maxDim and within the pixel budget.
			var sampleSize = 1
			// Example: a 6000×4000 photo with maxDim 1320 needs size 4 (6000 → 3000 → 1500, and
			// 1500 ≤ 2640). With maxDim 4096 only the pixel budget applies: 24 M pixels needs size
			// 2, giving 6 M pixels.
			while (max(options.outWidth, options.outHeight) / sampleSize > maxDim * 2 ||
				options.outWidth.toLong() * options.outHeight / sampleSize / sampleSize > MAX_DECODE_PIXELS) {
				sampleSize *= 2
			}
			options.inJustDecodeBounds = false
			options.inSampleSize = sampleSize
			options.inPreferredConfig = Bitmap.Config.ARGB_8888
			val bitmap = open()?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
			// A missing stream or an IOException gives 1, which leaves the image unchanged.
			val orientation = try {
				open()?.use { ExifReader(it).getInt(1, "Orientation") } ?: 1
			} catch (e: IOException) {
				1
			}
			// EXIF orientations 2..8 are flips and rotations; anything else is left as is.
			val matrix = Matrix()
			when (orientation) {
				2 -> matrix.setScale(-1.0f, 1.0f)
				3 -> matrix.setRotate(180.0f)
				4 -> matrix.setScale(1.0f, -1.0f)
				5 -> {
					matrix.setRotate(90.0f)
					matrix.postScale(-1.0f, 1.0f)
				}
				6 -> matrix.setRotate(90.0f)
				7 -> {
					matrix.setRotate(-90.0f)
					matrix.postScale(-1.0f, 1.0f)
				}
				8 -> matrix.setRotate(-90.0f)
			}
			// The scale is computed from the unrotated size, which has the same longest edge.
			// Example: 1500×1000 with maxDim 1320 gives 0.88 and a 1320×880 result; smaller images
			// are never enlarged.
			val scale = min(1.0f, maxDim.toFloat() / max(bitmap.width, bitmap.height))
			matrix.postScale(scale, scale)
			// Orientation and downscale are applied together in one filtered copy.
			val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
			// createBitmap can return the source itself, so the source is recycled only when a new
			// bitmap was made.
			if (result !== bitmap) bitmap.recycle()
			return result
		}

		/** Compresses to JPEG; recycles the bitmap afterwards when [recycleAfter] is set. */
		fun Bitmap.compressToJpeg(recycleAfter: Boolean): ByteArray {
			// The finally recycles the bitmap even when compression fails, if recycleAfter is set.
			try {
				return ByteArrayOutputStream().use { out ->
					check(compress(Bitmap.CompressFormat.JPEG, REVIEW_JPEG_QUALITY, out))
					out.toByteArray()
				}
			} finally {
				if (recycleAfter) recycle()
			}
		}
	}
}
