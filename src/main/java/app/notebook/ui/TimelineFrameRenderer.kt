/*
 * Renders one frame of a notebook video for a given moment into a reused bitmap. render resolves
 * the moment to a phase and a page through the timeline. It then decodes and caches the current
 * page's embedded video frames and builds page bitmaps through renderPage. Finally it draws the
 * cover, shadows, spread, page curl and cover flip onto the frame buffer. Decoders, scaled frames,
 * page bitmaps and a packer are kept across calls and dropped when the page or size class changes,
 * and further caches live on the shared state object; close recycles all of them, including the
 * buffer render returned.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import spread.PageSpreadSurface as PageStack
import videobook.drawCoverFlip
import videobook.coverPose
import notebook.NotebookVideoOptions
import videobook.PageTurnCurve
import app.notebook.ui.PageCurlRenderer
import app.notebook.ui.PageCurlRenderer as SpreadRenderer
import videobook.BookShadow
import videobook.EndPageRenderer
import videobook.TurnShadow
import videobook.appearance
import videobook.bookBounds
import videobook.contentScale
import videobook.drawPage
import videobook.resolve
import videobook.shadowBounds
import videobook.shadowColor
import notebook.VideoTimeline.Phase
import java.util.Arrays
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws the frames of a notebook video: covers, page spreads, page turns and
 * the video tracks embedded in the current page.
 */
internal class TimelineFrameRenderer(val state: VideoPageRenderer) : AutoCloseable {
	/**
	 * Decode size limit in effect, 600 or 1600 depending on the scale passed to render; a change
	 * flushes the per-page caches.
	 */
	var sizeClass = 0
	/**
	 * Page index the caches belong to; -1 means none yet, so the first render always resets them.
	 */
	var currentPage = -1
	/**
	 * Reused output bitmap, replaced only when the requested pixel size changes; render returns
	 * this same instance.
	 */
	var frameBuffer: Bitmap? = null

	/** Identity of the last cacheable frame; an equal key returns [frameBuffer] unchanged. */
	var lastState: VideoFrameKey? = null
	var lastOptions: NotebookVideoOptions? = null
	var released = false
	/**
	 * One open decoder per track id, kept while that track still plays on the current page.
	 */
	val retrievers = LinkedHashMap<String, VideoFrameTimes>()

	/** mediaId → (sample time, scaled frame). */
	val frameCache = LinkedHashMap<String, Pair<Double, Bitmap>>()
	/**
	 * Rendered page bitmaps by page index, each with the key it was drawn for; a new put recycles
	 * the bitmap it displaces.
	 */
	val pageBitmaps = LinkedHashMap<Int, Pair<PageKey, Bitmap>>()
	/**
	 * Packer for the current page together with the scale it was built at; it is rebuilt when the
	 * scale differs.
	 */
	var cachedPage: Pair<Float, PagePacker>? = null

	/** Video tracks of each page, in element order. */
	val pageTracks = state.document.pages.map { p ->
		p.elements.mapNotNull { el -> state.scores[el.resourceId] }
	}

	/**
	 * Counts frames actually drawn; early returns of the cached buffer do not increment it.
	 */
	var frameCount = 0L

	fun render(moment: Double, options: NotebookVideoOptions, scale: Float): Bitmap {
		val layout = state.buildTimeline(options)
		val where = layout.momentAt(moment)
		// A scale of 3 or more decodes at up to 1600 px; smaller scales decode at up to 600 px.
		val sizeNeeded = if (scale >= 3f) 1600 else 600
		val page = where.page
		// Changing page or size class drops decoders, video frames, the packer and every page
		// bitmap except the new current page's.
		if (page != currentPage || sizeClass != sizeNeeded) {
			currentPage = page
			sizeClass = sizeNeeded
			clearCaches()
			lastState = null
			cachedPage?.second?.close()
			cachedPage = null
			pageBitmaps.keys.toList().forEach { idx ->
				if (idx != currentPage) pageBitmaps.remove(idx)?.second?.recycle()
			}
		}
		// Per-render maps from track id to its displayed frame and to the local time it was
		// sampled at; the times feed the cache keys.
		val frames = LinkedHashMap<String, Bitmap>()
		val localMoments = LinkedHashMap<String, Double>()
		val phase = where.phase
		if (options.playMedia && phase in listOf(Phase.PAGE, Phase.TURN)) {
			// During a turn the outgoing page shows the state at its full duration.
			val localTime = if (phase == Phase.TURN) {
				layout.pageDurations[currentPage]
			} else {
				where.elapsed
			}
			for (t in pageTracks.getOrNull(currentPage).orEmpty()) {
				// Skips negative and NaN times, since NaN fails every comparison.
				if (!(localTime >= 0.0)) continue
				// Stop one frame (1/24 s) before the end so the last frame stays visible.
				val clamped = min(localTime, max(0.0, t.duration - 1.0 / 24))
				// A cached frame is reused only when it was sampled at exactly the same clamped
				// time.
				val cached = frameCache[t.id]?.takeIf { it.first == clamped }
				if (cached == null) {
					// The decoder opens lazily on first use and is stored for the following
					// frames.
					val cap = retrievers[t.id] ?: VideoFrameTimes(t.file, sizeNeeded)
						.also { retrievers[t.id] = it }
					val retriever = cap.retriever
					var timeUs = (1_000_000 * clamped).toLong()
					val frameTimes = cap.frameTimesUs
					val raw = if (frameTimes != null) {
						// Pick the decoded frame whose timestamp is closest to the requested one.
						if (timeUs < 0L) timeUs = 0L
						// Timestamps are searched relative to the first frame's, so time 0 maps to
						// the first frame.
						val target = frameTimes[0] + timeUs
						var index = Arrays.binarySearch(frameTimes, 0, frameTimes.size, target)
						// A miss yields -(insertion point) - 1. The nearer neighbour wins and ties
						// go to the earlier frame, so frames at 0 and 40000 µs with target 20000
						// choose index 0.
						if (index < 0) {
							val insertion = -index - 1
							index = when {
								insertion == 0 -> 0
								insertion == frameTimes.size -> frameTimes.size - 1
								target - frameTimes[insertion - 1] <= frameTimes[insertion] - target -> insertion - 1
								else -> insertion
							}
						}
						retriever.getFrameAtIndex(index)
					} else {
						// Without a frame table, the decoder seeks to the closest frame and scales
						// it to fit within maxSize by maxSize.
						retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST,
							cap.maxSize, cap.maxSize)
					}
					// A null decode aborts the whole render with an exception.
					val frame = requireNotNull(raw) { "video-frame-unavailable" }
					// The factor never exceeds 1. A 3200×1800 frame with maxSize 1600 gets 0.5 and
					// becomes 1600×900, and each side stays at least 1 pixel.
					val sf = min(1f, cap.maxSize.toFloat() / max(frame.width, frame.height))
					// The unscaled frame is recycled even if scaling throws; when no scaling is
					// needed it is kept as is.
					val scaled = if (sf == 1f) frame
						else try {
							Bitmap.createScaledBitmap(frame, max(1, (frame.width * sf).roundToInt()),
								max(1, (frame.height * sf).roundToInt()), true)
						} finally { frame.recycle() }
					// Storing the new frame recycles any earlier frame for the same track.
					frameCache.put(t.id, Pair(clamped, scaled))?.second?.recycle()
				}
				frames[t.id] = requireNotNull(frameCache[t.id]).second
				localMoments[t.id] = clamped
				// A finished track, or one being turned away, no longer needs its retriever.
				if (localTime >= t.duration || phase == Phase.TURN) {
					retrievers.remove(t.id)?.close()
				}
			}
		}
		val aspect = options.aspectRatio
		// The key combines phase, page, scale, sampled track times and aspect, so an unchanged
		// media time lets a static page reuse the buffer.
		val frameKey = VideoFrameKey(phase, page, PageKey(scale, localMoments), aspect)
		val progress = where.progress
		// Cover and page frames are cacheable, as is the end phase from progress 0.6875 on.
		// Openings, closings, turns and the early end phase always redraw.
		val cacheable = phase == Phase.COVER || phase == Phase.PAGE ||
			(phase == Phase.END && progress >= 0.6875)
		if (cacheable && frameKey == lastState) return requireNotNull(frameBuffer)
		// Pixel size is the aspect times scale/3; for example, a 1080×1920 aspect at scale 3 gives
		// 1080×1920 pixels.
		val width = (aspect.width / 3f * scale).toInt()
		val height = (aspect.height / 3f * scale).toInt()
		// The previous buffer is recycled only after its replacement has been created.
		val buffer = frameBuffer?.takeIf { it.width == width && it.height == height }
			?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
				frameBuffer?.recycle()
				frameBuffer = it
			}
		val needsPage = phase != Phase.COVER && phase != Phase.END
		val turning = phase == Phase.TURN
		val canvas = Canvas(buffer)
		val front = if (needsPage) renderPage(scale, localMoments, frames, currentPage) else null
		// During a turn the next page is composed as behind. back comes from state for page - 1 in
		// every phase except the cover.
		val behind = if (turning) renderPage(scale, localMoments, frames, currentPage + 1) else null
		val frontScreen = if (turning) state.renderPage(currentPage) else null
		val back = if (phase != Phase.COVER) {
			state.renderPage(currentPage - 1)
		} else null
		val frontCover = state.frontImage
		// A missing back cover image throws here.
		val backCover = requireNotNull(state.backImage)
		val contentScale = VideoPageRenderer.contentScale(aspect)
		val drawScale = scale / 3 * contentScale
		canvas.drawColor(Color.WHITE)
		canvas.save()
		canvas.scale(drawScale, drawScale)
		// The outer save is undone in finally, so the canvas scale stays balanced even when
		// drawing throws.
		try {
			val opening = phase == Phase.OPENING || phase == Phase.CLOSING
			// 0 = closed on the front cover, 1 = fully open.
			val openness = when (phase) {
				Phase.COVER -> 0.0
				Phase.OPENING -> progress
				Phase.CLOSING -> 1 - progress
				else -> 1.0
			}
			val bounds = VideoPageRenderer.bookBounds(aspect, openness)
			// Eased turn: a critically damped rise up to the peak, continued by the turn curve past it.
			val t = progress.coerceIn(0.0, 1.0)
			val peak = PageTurnCurve.peak
			val x = (peak + 0.12) * t
			val curl = if (x < peak) {
				1 - exp(x * -11.666666666666668) * (11.666666666666668 * x + 1)
			} else {
				val decay = exp(-11.666666666666668 * peak)
				PageTurnCurve.continueFrom(1 - decay * (11.666666666666668 * peak + 1), 1.0,
					decay * (136.11111111111114 * peak), x - peak)
			}
			// Position in the page stack; during a turn it moves smoothly onto the page.
			val position = when (phase) {
				Phase.END -> state.document.pages.size.toDouble()
				Phase.TURN -> {
					// Smoothstep over curl between 0.16 and 0.88; for example, curl 0.52 gives s =
					// 0.5 and position = page + 0.5.
					val s = ((curl - 0.16) / 0.72).coerceIn(0.0, 1.0)
					(3 - 2 * s) * (s * s) + page
				}
				else -> page.toDouble()
			}
			val spread = SpreadRenderer(bounds, state.palette, drawScale, backCover,
				PageStack(state.document.pages.size, position))
			val pageRect = spread.pageRect()
			// The end page is drawn in the end phase, and at progress 0 when a turn has no
			// following page. Its renderer is created once and kept on state.
			val endPage = if (phase == Phase.END || (phase == Phase.TURN && behind == null)) {
				val renderer = state.endRenderer
					?: EndPageRenderer(state.context, state.config, state.palette).also { state.endRenderer = it }
				renderer.render(if (phase == Phase.END) progress else 0.0)
			} else null
			val coverAngle = coverPose(openness).angle
			val paint = state.paint
			paint.color = Color.WHITE
			paint.alpha = 255
			// The book shadow is drawn only on the cover or while opening or closing; the cover
			// phase uses angle 0.
			if (opening || phase == Phase.COVER) {
				val angle = if (phase == Phase.COVER) 0.0 else coverAngle
				BookShadow(pageRect.width(), angle, state.settings.appearance.resolve().shadowColor())
					.draw(canvas, VideoPageRenderer.shadowBounds(pageRect, spread.bookRect().width(), angle))
			}
			// The cover phase, or a cover that has not moved yet, draws only the front cover
			// bitmap.
			if (phase == Phase.COVER || (opening && coverAngle == 0.0)) {
				canvas.drawBitmap(frontCover, null, pageRect, paint)
			} else {
				if (!opening) {
					// The open-book background only depends on aspect and scale.
					val background = state.backgroundCache
					// The background is redrawn when aspect or scale changes, and the previous
					// bitmap is recycled first.
					if (background?.first != aspect || background?.second != scale) {
						background?.third?.recycle()
						val bitmap = Bitmap.createBitmap((aspect.width / 3f * scale).toInt(),
							(aspect.height / 3f * scale).toInt(), Bitmap.Config.ARGB_8888)
						val backgroundCanvas = Canvas(bitmap)
						backgroundCanvas.drawColor(Color.WHITE)
						backgroundCanvas.scale(drawScale, drawScale)
						spread.drawBackground(backgroundCanvas, true)
						state.backgroundCache = Triple(aspect, scale, bitmap)
					}
					canvas.drawBitmap(requireNotNull(state.backgroundCache).third, null,
						RectF(0f, 0f, aspect.width / contentScale, aspect.height / contentScale), paint)
				}
				// The turn shadow is drawn twice: once beneath the pages, and once over the shadow
				// area after they are drawn.
				val turnShadow = if (phase == Phase.TURN) TurnShadow(spread, bounds, curl, 0.0) else null
				turnShadow?.draw(canvas, VideoPageRenderer.shadowBounds(spread.pageRect(), spread.bookRect().width()), true)
				val blank = state.blankPage
				val blankBack = state.blankBack
				canvas.save()
				// While the cover moves, pages are clipped from the book's left edge, widened by
				// 0.75 units once the cover angle passes 0.5.
				if (opening) {
					canvas.clipRect(bounds.left - (if (coverAngle > 0.5) 0.75f else 0f), 0f,
						aspect.width / contentScale, aspect.height / contentScale)
				}
				val shown = when (phase) {
					Phase.END -> endPage
					Phase.TURN -> behind ?: endPage
					else -> front
				}
				// With nothing to show, the blank page is used.
				spread.drawPages(canvas, shown ?: blank, blank, back, blankBack, !opening, opening)
				canvas.restore()
				turnShadow?.draw(canvas, spread.shadowArea(), false)
				if (phase == Phase.TURN) {
					val curlRenderer = state.curlRenderer ?: PageCurlRenderer().also { state.curlRenderer = it }
					// When state gives no image of the current page, a 1×1 bitmap is passed
					// instead and recycled afterwards.
					val placeholder = if (frontScreen == null) {
						Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
					} else null
					try {
						val curled = curlRenderer.render(bounds.width().toDouble(), bounds.height().toDouble(),
							drawScale.toDouble(), curl, front ?: blank, blank,
							frontScreen ?: requireNotNull(placeholder), blankBack, state.palette,
							state.pageStyle(page))
						try {
							canvas.save()
							canvas.translate(bounds.left, bounds.top)
							canvas.concat(spread.turnMatrix())
							// The curl bitmap is stretched to a rect reaching 18% of the book
							// height above and below, in the turn matrix's frame, and is recycled
							// after drawing.
							canvas.drawBitmap(curled, null,
								RectF(-bounds.width(), -bounds.height() * 0.18f, bounds.width(),
									bounds.height() * 1.1800001f), paint)
							canvas.restore()
						} finally {
							curled.recycle()
						}
					} finally {
						placeholder?.recycle()
					}
				}
				if (opening) {
					// Past angle 0.5 the cover shows its reverse: the back spread, cached by
					// aspect, scale and page.
					val coverBack = if (coverAngle <= 0.5) frontCover else {
						val cached = state.backSpreadCache
						if (cached?.first != aspect || cached?.second != scale || state.backSpreadPage != page) {
							cached?.third?.recycle()
							state.backSpreadCache = Triple(aspect, scale, spread.renderBackSpread(blank, back, blankBack))
							state.backSpreadPage = page
						}
						requireNotNull(state.backSpreadCache).third
					}
					drawCoverFlip(canvas, frontCover, coverBack, pageRect, spread.bookRect().width(), coverAngle)
				}
			}
		} finally {
			canvas.restore()
		}
		frameCount += 1
		// Only cacheable frames set lastState; other frames clear it, so the next call redraws.
		lastState = if (cacheable) frameKey else null
		return buffer
	}

	/**
	 * Page content for the canvas. The current page with playing media is composed
	 * from the packer's layers with the current video frames; other pages are drawn
	 * in one pass. Results are cached per page by [PageKey].
	 */
	fun renderPage(scale: Float, strokeAt: LinkedHashMap<String, Double>,
		places: LinkedHashMap<String, Bitmap>, index: Int): Bitmap? {
		// An index outside the document returns null, which render treats as having no next page.
		val page = state.document.pages.getOrNull(index) ?: return null
		// Only the current page's key includes media times; other pages key on scale alone, so
		// they are drawn once and then reused.
		val times = if (index == currentPage) strokeAt else emptyMap()
		val key = PageKey(scale, times)
		val cached = pageBitmaps[index]
		if (cached != null && cached.first == key) return cached.second
		// The packer path is taken only for the current page while video frames are present.
		if (index == currentPage && places.isNotEmpty()) {
			if (cachedPage?.first != scale) {
				cachedPage?.second?.close()
				val tracks = pageTracks[index].map { it.id }.toSet()
				// The packer gets a lookup into frameCache for each track's current scaled frame.
				cachedPage = Pair(scale, PagePacker(page, state.palette, scale, tracks,
					{ id: String -> frameCache[id]?.second }))
			}
			val packer = requireNotNull(cachedPage).second
			val bitmap = Bitmap.createBitmap(packer.pageWidth, packer.pageHeight, Bitmap.Config.ARGB_8888)
			try {
				val canvas = Canvas(bitmap)
				// Page units: A5 in points.
				val unit = Canvas(bitmap)
				unit.scale(unit.width / 419.52756f, unit.height / 595.2756f)
				// Each layer draws its bitmap, either whole or only within its dirty regions, then
				// its moving element with live frames, then its remaining elements.
				for (layer in packer.pages) {
					layer.bitmap?.let { frame ->
						val clips = layer.dirtyRegions
						if (clips == null) {
							canvas.drawBitmap(frame, 0f, 0f, null)
						} else {
							for (rect in clips) {
								canvas.save()
								canvas.clipRect(rect)
								canvas.drawBitmap(frame, 0f, 0f, null)
								canvas.restore()
							}
						}
					}
					layer.movingElement?.let { element ->
						A5PageRenderer.drawPage(packer.source, unit, packer.palette,
							fillingMediaIDs = places.keys, elements = listOf(element), drawBackground = false,
							drawPageNumber = false, movingMedia = null, mediaSource = { id: String -> places[id] ?: packer.style(id) })
					}
					layer.throwables?.let { elements ->
						A5PageRenderer.drawPage(packer.source, unit, packer.palette,
							elements = elements, drawBackground = false, drawPageNumber = false, movingMedia = null,
							mediaSource = packer.style)
					}
				}
				// A final pass with no elements runs after all layers, leaving the page-number
				// flag at its default.
				A5PageRenderer.drawPage(packer.source, unit, packer.palette,
					elements = emptyList(), drawBackground = false, mediaSource = packer.style)
			} catch (error: Throwable) {
				bitmap.recycle()
				throw error
			}
			pageBitmaps.put(index, Pair(key, bitmap))?.second?.recycle()
			return bitmap
		}
		// Plain pages are 420 or 1008 pixels wide depending on scale, with height from the 210:148
		// ratio; for example, 420 gives 595.
		val width = if (scale >= 3f) 1008 else 420
		val height = (width * 210.0 / 148).toInt()
		val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		canvas.scale(width / 419.52756f, height / 595.2756f)
		val media = if (index == currentPage) places.keys else emptySet()
		val callbacks = TimelineCallbacks(index, this, places as LinkedHashMap<String, Any>)
		A5PageRenderer.drawPage(page, canvas, state.palette,
			media = media, callbacks = callbacks)
		pageBitmaps.put(index, Pair(key, bitmap))?.second?.recycle()
		return bitmap
	}

	/**
	 * Releases decoders, frames, page bitmaps, the buffer and the shared caches on state.
	 * lastState is cleared, so a later render cannot return the recycled buffer.
	 */
	override fun close() {
		clearCaches()
		cachedPage?.second?.close()
		cachedPage = null
		pageBitmaps.values.forEach { it.second.recycle() }
		pageBitmaps.clear()
		frameBuffer?.recycle()
		frameBuffer = null
		lastState = null
		state.curlRenderer?.close()
		state.curlRenderer = null
		state.backSpreadCache?.third?.recycle()
		state.backSpreadCache = null
		state.backgroundCache?.third?.recycle()
		state.backgroundCache = null
		state.pageImages.values.forEach { it.recycle() }
		state.pageImages.clear()
		state.spreadImages.values.forEach { it.recycle() }
		state.spreadImages.clear()
		state.endRenderer?.close()
		state.endRenderer = null
	}

	/**
	 * Closes every decoder and recycles every cached video frame; page bitmaps and the packer are
	 * released by the callers.
	 */
	fun clearCaches() {
		retrievers.values.forEach { it.close() }
		retrievers.clear()
		frameCache.values.forEach { it.second.recycle() }
		frameCache.clear()
	}
}
