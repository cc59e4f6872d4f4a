/*
 * A singleton of unrelated helpers: it looks up elliptic-curve parameters, sums up a parsed
 * third-party import, computes camera viewport crop rectangles, compares and normalizes strings,
 * parses media-type strings, builds theme lists, recolours the editor and window for a background,
 * sends feedback e-mail intents, and writes length-tagged fields into a Parcel. The only mutable
 * state is sharedHelper, which viewModel reads from. Most helpers are stateless and take
 * everything they need as arguments. The Parcel writers share one layout: a header int, then for
 * variable-size values a length int that beginHeader reserves and endHeader fills in, so each
 * beginHeader must be matched by an endHeader after the payload is written.
 */
package app.common

import androidx.core.view.WindowInsetsControllerCompat
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.util.DisplayMetrics
import android.util.Rational
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.impl.StreamSpec
import androidx.camera.core.internal.utils.ImageUtil
import androidx.core.content.FileProvider
import backup.importer.ParsedImportFile as ImportOutcome
import app.backup.thirdparty.SourceTagSummary
import app.backup.thirdparty.ThirdPartyImportAnalysis
import app.common.util.AppContextProvider
import app.common.util.ColorResolver
import app.databinding.InputToolBarBinding
import databinding.InputToolbarBinding
import app.dialog2.TieBreakComparator
import app.display.ImageFileUtils
import app.feature.AppBridge
import app.notebook.ui.NotebookPalette
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme2.InkNightTheme
import app.theme2.Night1Theme
import app.theme2.ThemeVariant
import app.util6.ErrorReporter
import app.wrapper.TaggedWrapper
import androidx.camera.core.UseCase
import androidx.core.util.Preconditions
import cloud.CloudTask
import com.bumptech.glide.d_2
import com.google.android.gms.internal.auth.zzef
import com.google.android.gms.internal.measurement.W1_2
import com.lihang.ShadowLayout
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.challenge.ChallengeInfoListBean
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.location.NamedPlace
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.background.BgView
import com.lp.diary.time.lock.feature.summary.MultiComparator
import com.lp.diary.time.lock.feature.toolbar.InputToolBar
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.crypto.ec.CustomNamedCurves
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec
import diary.session.DiaryEditSession
import java.io.File
import java.text.Normalizer
import java.util.Locale
import layout.PreferenceFactory
import android.util.Log
import org.bouncycastle.util.Arrays
import app.util5.AppUtils.Companion.setImageTint

object AppUtils {
	/**
	 * Callers assign this; viewModel returns its model, so viewModel is null whenever this is
	 * null.
	 */
	var sharedHelper: DiaryEditSession? = null

	/** The application, as a context for resources. */
	@JvmStatic
	val context: Context
		get() = AppContextProvider.context

	/** The view model of the diary being edited, if an edit session is open. */
	@JvmStatic
	val viewModel: app.ad.DiaryEditorViewModel?
		get() = sharedHelper?.model

	/** A name compared loosely: trimmed, inner whitespace runs made one space, lower case. */
	@JvmStatic
	fun normalizeName(name: String): String =
		name.trim().replace(Regex("\\s+"), " ").lowercase(java.util.Locale.ROOT)

	/**
	 * Tries curveName first as a name known to CustomNamedCurves, then as a dotted OID string. A
	 * malformed OID string makes ASN1ObjectIdentifier throw IllegalArgumentException, which
	 * returns null. An unknown but well-formed OID also ends in null.
	 */
	fun getCurveSpec(curveName: String): ECNamedCurveParameterSpec? {
		val canonical = CustomNamedCurves.getOID(curveName)
		// A name with no OID leaves curveParams null, so the OID fallback below runs.
		var curveParams = if (canonical != null) CustomNamedCurves.getByOID(canonical) else null
		if (curveParams == null) {
			curveParams = try {
				CustomNamedCurves.getByOID(ASN1ObjectIdentifier(curveName))
			} catch (e: IllegalArgumentException) {
				return null
			}
		}
		return if (curveParams != null)
			// Builds the spec under the caller's curveName, not the canonical name. The seed is
			// cloned, so the returned spec does not share the curve's seed array.
			ECNamedCurveParameterSpec(
				curveName,
				curveParams.curve,
				curveParams.baseEntry.point,
				curveParams.n,
				curveParams.h,
				Arrays.clone(curveParams.seed)
			)
		else
			null
	}

	/**
	 * Works from the parsed records only: media counts are summed per record, and the totals come
	 * from the ImportOutcome counters. The difference between the two is the missing count.
	 */
	fun analyze(result: ImportOutcome): ThirdPartyImportAnalysis {
		val entries = result.records
		val importedImages = entries.sumOf { it.images.size }
		val importedAudios = entries.sumOf { it.audios.size }
		val importedVideos = entries.sumOf { it.videos.size }

		// 每个标签按出现过的条目数计数
		val tagCounts = LinkedHashMap<String, Int>()
		for (entry in entries) {
			// distinct() counts a tag once per record, so a record tagged "a, a, b" adds 1 to a
			// and 1 to b. The LinkedHashMap keeps the order in which tags were first seen.
			for (tag in entry.sourceTags.distinct()) {
				tagCounts[tag] = (tagCounts[tag] ?: 0) + 1
			}
		}
		// Both stay null when there are no records.
		val earliestTime = entries.minOfOrNull { it.timestamp }
		val latestTime = entries.maxOfOrNull { it.timestamp }
		val labels = entries.flatMap { it.sourceMoods }.filter { !it.isBlank() }.distinct()
		// Each summary is paired with its first-seen index before sorting with TieBreakComparator.
		// Only the names are kept afterwards.
		val tagSummaries = tagCounts.entries
			.mapIndexed { index, entry -> Pair(index, SourceTagSummary(entry.key, entry.value)) }
			.sortedWith(TieBreakComparator(24, MultiComparator(9)))
			.map { it.second }
		// Counts the records whose usedRichText flag is set; this count is passed in the
		// favorite-count position.
		val favoriteCount = entries.count { it.usedRichText }

		val totalImages = result.imageCount
		// Clamped at zero: imageCount 10 with 7 imported gives 3 missing, but 12 imported gives 0,
		// not -2.
		val missingImages = (totalImages - importedImages).coerceAtLeast(0)
		val totalAudios = result.audioCount
		val missingAudios = (totalAudios - importedAudios).coerceAtLeast(0)
		val totalVideos = result.videoCount
		val missingVideos = (totalVideos - importedVideos).coerceAtLeast(0)
		return ThirdPartyImportAnalysis(
			ArrayList(entries),
			result.issues,
			ArrayList(result.warnings.map { it.toString() }),
			earliestTime,
			latestTime,
			labels,
			ArrayList(tagSummaries.map { it.name }),
			favoriteCount,
			importedImages,
			missingImages,
			totalImages,
			importedVideos,
			missingVideos,
			totalVideos,
			importedAudios,
			missingAudios,
			totalAudios
		)
	}

	// 生成 "?,?,?" 形式的 SQL 占位符
	fun appendPlaceholders(count: Int, builder: StringBuilder) {
		// A count of zero or less appends nothing. A count of 1 appends a lone "?" with no comma.
		for (i in 0 until count) {
			builder.append("?")
			if (i < count - 1) {
				builder.append(",")
			}
		}
	}

	/**
	 * Finds the sensor region that every output can see, fits the requested aspect ratio inside
	 * it, then maps that region back into each output's own pixel space. The result has one Rect
	 * per UseCase in outputs.
	 */
	fun computeViewPortCropRects(
		sensorRect: Rect,
		isFrontCamera: Boolean,
		aspectRatio: Rational,
		rotationDegrees: Int,
		scaleType: Int,
		layoutDirection: Int,
		outputs: Map<UseCase, StreamSpec>
	): HashMap<UseCase, Rect> {
		// A zero-sized sensor rect would make the output-to-sensor matrices degenerate, so it is
		// rejected with IllegalArgumentException.
		Preconditions.checkArgument(
			sensorRect.width() > 0 && sensorRect.height() > 0,
			"Cannot compute viewport crop rects zero sized sensor rect."
		)
		val sensorRectF = RectF(sensorRect)
		val outputMatrices = HashMap<UseCase, Matrix>()
		var cropRect = RectF(sensorRect)
		for ((useCase, output) in outputs) {
			val matrix = Matrix()
			val outputRect = RectF(0.0f, 0.0f, output.resolution.width.toFloat(), output.resolution.height.toFloat())
			// CENTER keeps the output's aspect ratio. A 1920x1080 output on a 4000x3000 sensor
			// scales by about 2.083, giving (0, 375, 4000, 2625).
			matrix.setRectToRect(outputRect, sensorRectF, Matrix.ScaleToFit.CENTER)
			outputMatrices[useCase] = matrix
			val mappedRect = RectF()
			matrix.mapRect(mappedRect, outputRect)
			// cropRect narrows to the overlap of all mapped outputs, so it ends as the area common
			// to every stream. With no outputs it stays the full sensor rect.
			cropRect.intersect(mappedRect)
		}
		// The aspect ratio is rotated to sensor orientation first, so that for 90 or 270 degrees
		// the fitted rect uses the swapped numerator and denominator.
		val rotatedRatio = ImageUtil.getRotatedAspectRatio(rotationDegrees, aspectRatio)
		// A scaleType of 3 skips fitting and keeps the full common area. Values 0, 1 and 2 align
		// the ratio rect to the start, centre or end of cropRect.
		if (scaleType != 3) {
			val matrix = Matrix()
			val ratioRect = RectF(0.0f, 0.0f, rotatedRatio.numerator.toFloat(), rotatedRatio.denominator.toFloat())
			when (scaleType) {
				0 -> matrix.setRectToRect(ratioRect, cropRect, Matrix.ScaleToFit.START)
				1 -> matrix.setRectToRect(ratioRect, cropRect, Matrix.ScaleToFit.CENTER)
				2 -> matrix.setRectToRect(ratioRect, cropRect, Matrix.ScaleToFit.END)
				else -> throw IllegalStateException("Unexpected scale type: $scaleType")
			}
			val fittedRect = RectF()
			matrix.mapRect(fittedRect, ratioRect)
			// xor means a front camera combined with layoutDirection 1 cancels out to not
			// mirrored.
			val mirrored = isFrontCamera xor (layoutDirection == 1)
			// START and END are placed in sensor coordinates, so the fitted rect is flipped about
			// cropRect's centre. Which flip applies depends on the rotation and mirror
			// combination. Any rotation other than 0, 90, 180 or 270 throws.
			cropRect = when {
				(rotationDegrees == 0 && !mirrored) || (rotationDegrees == 90 && mirrored) -> fittedRect
				(rotationDegrees == 0 && mirrored) || (rotationDegrees == 270 && !mirrored) -> {
					// 水平翻转
					val centerX = cropRect.centerX()
					val doubleX = centerX + centerX
					// Reflection about the centre: with centerX 2000, left 100 and right 1900
					// become left 2100 and right 3900.
					RectF(doubleX - fittedRect.right, fittedRect.top, doubleX - fittedRect.left, fittedRect.bottom)
				}
				(rotationDegrees == 90 && !mirrored) || (rotationDegrees == 180 && mirrored) -> {
					// 垂直翻转
					val centerY = cropRect.centerY()
					val doubleY = centerY + centerY
					RectF(fittedRect.left, doubleY - fittedRect.bottom, fittedRect.right, doubleY - fittedRect.top)
				}
				(rotationDegrees == 180 && !mirrored) || (rotationDegrees == 270 && mirrored) -> {
					// 垂直后水平翻转
					val centerY = cropRect.centerY()
					val doubleY = centerY + centerY
					val flipped = RectF(fittedRect.left, doubleY - fittedRect.bottom, fittedRect.right, doubleY - fittedRect.top)
					val centerX = cropRect.centerX()
					val doubleX = centerX + centerX
					RectF(doubleX - flipped.right, flipped.top, doubleX - flipped.left, flipped.bottom)
				}
				else -> throw IllegalArgumentException("Invalid argument: mirrored $mirrored rotation $rotationDegrees")
			}
		}
		// mappedRect and inverse are reused on each pass; both are fully overwritten by invert and
		// mapRect before they are read.
		val result = HashMap<UseCase, Rect>()
		val mappedRect = RectF()
		val inverse = Matrix()
		for ((useCase, matrix) in outputMatrices) {
			matrix.invert(inverse)
			// The inverse of each output's matrix maps the shared crop back into that output's
			// resolution. round() then snaps it to whole pixels.
			inverse.mapRect(mappedRect, cropRect)
			val rect = Rect()
			mappedRect.round(rect)
			result[useCase] = rect
		}
		return result
	}

	// 按 UTF-8 字节的无符号值逐个比较
	fun compareUtf8(first: String, second: String): Int {
		val firstBytes = first.toByteArray(Charsets.UTF_8)
		val secondBytes = second.toByteArray(Charsets.UTF_8)
		val min = Math.min(firstBytes.size, secondBytes.size)
		for (i in 0 until min) {
			val cmp = (firstBytes[i].toInt() and 0xff).compareTo(secondBytes[i].toInt() and 0xff)
			if (cmp != 0) {
				return cmp
			}
		}
		return firstBytes.size.compareTo(secondBytes.size)
	}

	/**
	 * Throws IllegalArgumentException when the type/subtype prefix or any later parameter fails to
	 * match. The parameter matcher is moved forward with region() so that each lookingAt starts
	 * exactly where the previous match ended.
	 */
	fun parseMediaType(s: String): MediaTypes {
		val typeSubtype = MediaTypes.typeSubtypePattern.matcher(s)
		require(typeSubtype.lookingAt()) { "No subtype found for: \"$s\"" }
		val type = typeSubtype.group(1).lowercase(Locale.US)
		typeSubtype.group(2).lowercase(Locale.US)

		val parameterNamesAndValues = ArrayList<String>()
		val parameter = MediaTypes.parameterPattern.matcher(s)
		var end = typeSubtype.end()
		while (end < s.length) {
			parameter.region(end, s.length)
			require(parameter.lookingAt()) {
				"Parameter is not formatted correctly: \"${s.substring(end)}\" for: \"$s\""
			}
			val name = parameter.group(1)
			// A match without a name group only moves end forward and adds nothing.
			if (name == null) {
				end = parameter.end()
				continue
			}
			val token = parameter.group(2)
			// A token wrapped in single quotes and longer than two characters loses its quotes, so
			// 'utf-8' becomes utf-8, while '' is kept as it is. Without a token, group 3 is used.
			val value = when {
				token == null -> parameter.group(3)
				token.startsWith("'") && token.endsWith("'") && token.length > 2 ->
					token.substring(1, token.length - 1)
				else -> token
			}
			// Names and values are stored alternately in one flat list, giving [name0, value0,
			// name1, value1, ...].
			parameterNamesAndValues.add(name)
			parameterNamesAndValues.add(value)
			end = parameter.end()
		}
		return MediaTypes(s, type, parameterNamesAndValues.toTypedArray())
	}

	/**
	 * Only IllegalArgumentException is turned into null, which covers the require failures in
	 * parseMediaType.
	 */
	fun parseMediaTypeOrNull(s: String): MediaTypes? {
		return try {
			parseMediaType(s)
		} catch (e: IllegalArgumentException) {
			null
		}
	}

	/**
	 * The order of the list is fixed: eight base themes, then four more when hasPremiumFeature is
	 * true, then themes rewarded by completed challenges. getAll() runs outside the try, so its
	 * exceptions reach the caller.
	 */
	fun buildThemeColorList(): ArrayList<ThemeColors> {
		val context = LockTimeApplication.instance
		val dao = AppBridge.getDatabase().challengeDao()
		val allHeadInfo = dao.getAll()
		val result = ArrayList<ThemeColors>()
		result.add(ThemeVariant(9))
		result.add(ThemeVariant(2))
		result.add(Night1Theme())
		result.add(InkNightTheme())
		result.add(ThemeVariant(1))
		result.add(ThemeVariant(5))
		result.add(ThemeVariant(3))
		result.add(ThemeVariant(6))
		if (ErrorReporter.getInstance().hasPremiumFeature()) {
			result.add(ThemeVariant(8))
			result.add(ThemeVariant(0))
			result.add(ThemeVariant(10))
			result.add(ThemeVariant(4))
		}
		try {
			// Only the first challenge record is read.
			val headInfo = if (allHeadInfo.isNotEmpty()) allHeadInfo.first() else null

			if (headInfo != null) {
				val challengeInfoBean =
					ChallengeInfoListBean.generateChallengeInfoBeanByJson(headInfo.challengeInfo)
				val challengeInfoBeans = challengeInfoBean.dayNumChallengeInfoBean
				// Keeps the rewards with rewardType 1 whose challenge is complete. An id that
				// getThemeById cannot resolve is skipped.
				val colorRewards = challengeInfoBeans
					.filter { it.rewardType == 1 && it.hadComplete() }
					.map { it.rewardId }
				colorRewards.forEach { stringRewardId ->
					ThemeManager.getThemeById(stringRewardId)?.let { themeColors ->
						result.add(themeColors)
					}
				}
			}
		} catch (e: Exception) {
		}

		return result
	}

	fun applyWindowColors(window: Window, colorList: NotebookPalette) {
		window.setBackgroundDrawable(ColorDrawable(colorList.background))
		d_2.makeWindowEdgeToEdge(window, colorList.dark, true)
	}

	/**
	 * The wrapper is given a copy of the activity's configuration, so the activity's own
	 * Configuration is left untouched. applyOverrideConfiguration has to run before anything reads
	 * the wrapper's resources, so it is called right after construction.
	 */
	fun createThemedContext(activity: Activity, isDark: Boolean): ContextThemeWrapper {
		val wrapper = ContextThemeWrapper(
			activity,
			if (isDark) android.R.style.Theme_Material_NoActionBar else android.R.style.Theme_Material_Light_NoActionBar
		)
		val configuration = Configuration(activity.resources.configuration)
		// Pins fontScale at 1.0 so that text in this context ignores the system font-size setting.
		configuration.fontScale = 1.0f
		// Clears only the night bits of uiMode and then sets YES or NO, so the other uiMode bits
		// are kept.
		configuration.uiMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
			(if (isDark) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO)
		wrapper.applyOverrideConfiguration(configuration)
		return wrapper
	}

	/**
	 * bgView is refreshed in every case. The recolouring of icons, toolbar, chips and system bars
	 * runs only when readViewMode is false. The sound items in richEditor get bgData.cardStyle in
	 * both modes.
	 */
	fun refreshBackground(
		activity: AppCompatActivity,
		bgData: BackgroundItem,
		richEditor: RichTextEditorView,
		bgView: BgView?,
		ivUndo: ImageView?,
		ivRedo: ImageView?,
		ivMood: ImageView?,
		tvDate: TextView?,
		ivLocation: ImageView?,
		inputToolBar: InputToolBar?,
		toolTieChips: ShadowLayout?,
		readViewMode: Boolean
	) {
		PreferenceFactory.log(
			Thread.currentThread().name,
			":!!!!!!refreshUIWhenBgChange",
			"BgView"
		)
		bgView?.refreshBg(bgData, false)

		if (!readViewMode) {
			// 1. 确定目标颜色
			applyBackgroundColor(bgData, ivUndo, ivRedo, ivMood, tvDate, ivLocation)

			// 2. 统一判断亮暗属性
			val isBgDark = bgData.isDark

			// 3. 合并更新 InputToolBar
			if (inputToolBar != null) {
				// A. 准备容器背景色
				val barColorHex = bgData.curRecToolBarColor

				// 背景色解析
				val barBgColor =
					if (barColorHex.isNullOrEmpty()) ColorResolver.resolve(R.color.accent) else try {
						// Hex strings are accepted with or without '#', so "FF8800" is parsed as
						// "#FF8800". An empty value or a parse failure falls back to the accent
						// colour resource.
						Color.parseColor(if (barColorHex.startsWith("#")) barColorHex else "#$barColorHex")
					} catch (e: Exception) {
						e.printStackTrace()
						ColorResolver.resolve(R.color.accent)
					}
				(inputToolBar.mViewBinding as InputToolbarBinding?)?.let {
					it.toolbarCard.setCardBackgroundColor(barBgColor)
				}
				inputToolBar.toolbarView?.setBackgroundColor(barBgColor)
				// B. 统一应用 Panel 深浅模式
				(inputToolBar.mViewBinding as? InputToolBarBinding)?.let {
					// The panel's dark flag is applied only when the binding is an
					// InputToolBarBinding; for other bindings this step is skipped.
					it.inputToolbarPanel.setDarkBackground(isBgDark)
				}
				// C. 更新 Icon 颜色
				val textHex = bgData.curRecTextColor
				val textColor =
					if (textHex.isNullOrEmpty()) ColorResolver.resolve(R.color.defaultGray) else try {
						Color.parseColor(if (textHex.startsWith("#")) textHex else "#$textHex")
					} catch (e: Exception) {
						e.printStackTrace()
						ColorResolver.resolve(R.color.defaultGray)
					}
				// The adapter is notified after textColor is set, so that list items are rebound
				// with the new colour before applyIconTint repaints the icons.
				inputToolBar.textColor = textColor

				(inputToolBar.mViewBinding as InputToolbarBinding?)?.itemList?.adapter?.notifyDataSetChanged()
				// 触发图标重绘
				inputToolBar.applyIconTint()
			}

			// 4. 更新胶囊背景色
			toolTieChips?.let { chips ->
				val cardHex = bgData.cardColor
				val cardBg = if (cardHex.isNullOrEmpty()) ColorResolver.resolve(R.color.cardBgColor) else try {
					Color.parseColor(if (cardHex.startsWith("#")) cardHex else "#$cardHex")
				} catch (e: Exception) {
					e.printStackTrace()
					ColorResolver.resolve(R.color.cardBgColor)
				}
				// The empty-or-unparsable fallback for the chip colour is the cardBgColor
				// resource.
				chips.e(cardBg)
			}

			// 5. 更新系统 UI 样式
			val useDarkIcons = !isBgDark
			val window = activity.window
			val decorView = activity.window.decorView
			val controller: WindowInsetsControllerCompat = WindowInsetsControllerCompat(window, decorView)
			controller.setAppearanceLightStatusBars(useDarkIcons)
			controller.setAppearanceLightNavigationBars(false)
		}
		(richEditor.getAllRichItem()).let { subAllRichItem ->
			for (subItem in subAllRichItem) {
				if (subItem is RichSoundLayoutView) {
					(subItem as RichSoundLayoutView).applyCardStyle(bgData.cardStyle)
				}
			}
		}
	}

	/**
	 * The tint comes from curRecTextColor, not from a background field. It falls back to
	 * defaultGray when that value is empty or fails to parse. Null views are skipped one by one.
	 */
	fun applyBackgroundColor(
		bgData: BackgroundItem,
		ivUndo: ImageView?,
		ivRedo: ImageView?,
		ivMood: ImageView?,
		tvDate: TextView?,
		ivLocation: ImageView?
	) {
		val bgHex = bgData.curRecTextColor
		val defaultDarkColor = ColorResolver.resolve(R.color.defaultGray)

		val targetColor = if (bgHex.isNullOrEmpty()) defaultDarkColor else try {
			val fullHex = if (!bgHex.startsWith("#")) "#$bgHex" else bgHex
			Color.parseColor(fullHex)
		} catch (e: Exception) {
			e.printStackTrace()
			defaultDarkColor
		}

		if (ivUndo != null) {
			setImageTint(ivUndo, targetColor)
		}
		if (ivRedo != null) {
			setImageTint(ivRedo, targetColor)
		}
		if (ivMood != null) {
			setImageTint(ivMood, targetColor)
		}
		tvDate?.setTextColor(targetColor)
		if (ivLocation != null) {
			setImageTint(ivLocation, targetColor)
		}
	}

	fun sendFeedbackEmail(
		activity: Activity,
		subject: String?,
		content: String
	) {
		// ACTION_SENDTO with a mailto: URI limits the match to apps that handle that scheme. The
		// body repeats the subject and adds the device label, the version name and a report label.
		val intent = Intent(Intent.ACTION_SENDTO).apply {
			data = Uri.parse("mailto:" + "feedback@diary.example")
			putExtra(Intent.EXTRA_SUBJECT, subject)

			val email = activity.resources.getString(R.string.email)
			val device = activity.resources.getString(R.string.model)
			val version = ImageFileUtils.instance.getVersionName(activity)
			val report = activity.resources.getString(R.string.report)
			// trimIndent drops the blank first and last lines and the shared leading indent, so
			// every line starts at column zero.
			val text = """
            
            $email: $subject
            $device:$version
            $report:
            $content
            
        """.trimIndent()
			putExtra(Intent.EXTRA_TEXT, text)
		}
		// A missing handler is handled on both paths. resolveActivity returning null, and an
		// ActivityNotFoundException during launch, each show the same no_email_app toast.
		if (intent.resolveActivity(activity.packageManager) != null) {
			try {
				activity.startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				e.printStackTrace()
				Toast.makeText(
					activity,
					activity.resources.getString(R.string.no_email_app),
					Toast.LENGTH_SHORT
				).show()
			}
		} else {
			Toast.makeText(
				activity,
				activity.resources.getString(R.string.no_email_app),
				Toast.LENGTH_SHORT
			).show()
		}
	}

	/**
	 * Sends feedback by e-mail with [file] (diagnostics) attached: [subject] and [content] make
	 * its text. [confirmText] is the label the caller shows with it; no dialog is shown here.
	 */
	fun sendFeedback(activity: Activity, subject: String?, content: String, confirmText: String?, file: File) {
		// emailAddress is passed as null, so the body's address line renders the text "null"
		// through the string template.
		shareFileByEmail(activity, null, subject, content, file)
	}

	/**
	 * Sends through ACTION_SEND inside a chooser. When the file exists it is attached through
	 * FileProvider; when it does not, only the text is sent.
	 */
	fun shareFileByEmail(
		activity: Activity,
		emailAddress: String?,
		subject: String?,
		content: String,
		file: File
	) {
		val intent = Intent(Intent.ACTION_SEND)
		if (file.exists()) {
			// 设置MIME类型
			val mimeType = when {
				file.name.endsWith(".zip", ignoreCase = true) -> "application/zip"
				file.name.endsWith(".txt", ignoreCase = true) -> "text/plain"
				file.name.endsWith(".log", ignoreCase = true) -> "text/plain"
				else -> "*/*"
			}
			intent.type = mimeType

			// 获取文件的Uri
			val fileUri = FileProvider.getUriForFile(
				activity,
				AppContextProvider.getApplication().packageName,
				file
			)
			// The content URI's authority is the application's package name.
			// FileProvider.getUriForFile throws IllegalArgumentException if no provider with that
			// authority covers the file.
			intent.putExtra(Intent.EXTRA_STREAM, fileUri)
			// 添加标志，允许接收应用读取文件
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		} else {
			intent.type = "text/plain"
		}

		// 设置邮件接收者
		intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@diary.example"))
		// 设置邮件主题
		intent.putExtra(Intent.EXTRA_SUBJECT, subject)

		// 设置邮件正文
		val email = activity.resources.getString(R.string.email)
		// emailAddress appears only in the body, after the email label. The recipient in
		// EXTRA_EMAIL is fixed above.
		val device = activity.resources.getString(R.string.model)
		val version = ImageFileUtils.instance.getVersionName(activity)
		val text = """
            $email: $emailAddress
            $device: $version
            
            $content
        """.trimIndent()
		intent.putExtra(Intent.EXTRA_TEXT, text)
		// 启动邮件客户端
		if (intent.resolveActivity(activity.packageManager) != null) {
			try {
				activity.startActivity(
					Intent.createChooser(
						intent,
						activity.resources.getString(R.string.send_with)
					)
				)
			} catch (e: ActivityNotFoundException) {
				e.printStackTrace()
				Toast.makeText(
					activity,
					activity.resources.getString(R.string.no_email_app),
					Toast.LENGTH_SHORT
				).show()
			}
		} else {
			Toast.makeText(
				activity,
				activity.resources.getString(R.string.no_email_app),
				Toast.LENGTH_SHORT
			).show()
		}
	}

	/**
	 * Runs execute() only when the task has at least one item. Any exception from the size check
	 * or from execute is logged under "CloudDrive" and not rethrown.
	 */
	fun runIfNotEmpty(cloudTask: CloudTask) {
		try {
			if (cloudTask.items.size > 0) {
				cloudTask.execute()
			}
		} catch (e: Exception) {
			Log.e("CloudDrive", "safeExecute:", e)
		}
	}

	fun dpToPx(context: Context, dp: Int): Int {
		val resources: Resources = context.resources
		val displayMetrics: DisplayMetrics = resources.displayMetrics
		// toInt() cuts off the fraction: 3 dp at density 2.625 is 7.875 px, which returns 7.
		return TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP,
			dp.toFloat(),
			displayMetrics
		).toInt()
	}

	// 按名称解析当前主题中的属性值，找不到时返回 -1
	fun resolveThemeAttr(context: Context, attrName: String): Int {
		val theme: Resources.Theme? = context.theme
		if (theme != null) {
			val value = TypedValue()
			// The attribute id is looked up by name in the app's own package. If it is unknown the
			// id is 0 and the method returns -1.
			val identifier = context.resources.getIdentifier(attrName, "attr", context.packageName)
			if (identifier != 0) {
				// resolveRefs is true, so references are followed to their final value. If
				// resolution fails, value.data keeps the TypedValue default of 0.
				theme.resolveAttribute(identifier, value, true)
				return value.data
			}
		}
		return -1
	}

	/**
	 * This is stricter than normalizeName: NFKC folds compatibility forms first, so full-width "Ａ"
	 * becomes "A" and the ligature "ﬁ" becomes "fi". After that, each match of
	 * NamedPlace.whitespaceRegex becomes one space, and the text is trimmed and lower-cased.
	 */
	fun normalizeKey(input: String): String {
		// 1. Unicode 归一化（兼容字符变体）
		var s = Normalizer.normalize(input, Normalizer.Form.NFKC)

		// 2. 统一空白字符
		s = s.replace(NamedPlace.whitespaceRegex, " ")

		// 3. 去除首尾空格
		s = s.trim(' ')

		// 4. 忽略大小写
		s = s.lowercase(Locale.ROOT)

		return s
	}

	// 把字节转义为可打印文本
	fun escapeBytes(bytes: zzef): String {
		// The builder is sized to zzd(), which is the smallest possible output: it fits when every
		// value is printable and needs no escaping.
		val builder = StringBuilder(bytes.zzd())
		for (i in 0 until bytes.zzd()) {
			val b = bytes.zza(i).toInt()
			// Quotes, backslash and the listed control codes get two-character escapes. Printable
			// values 32 to 126 are copied as they are. Everything else becomes a backslash and
			// three octal digits.
			when (b) {
				34 -> builder.append("\\\"")
				39 -> builder.append("\\'")
				92 -> builder.append("\\\\")
				7 -> builder.append("\\a")
				8 -> builder.append("\\b")
				9 -> builder.append("\\t")
				10 -> builder.append("\\n")
				11 -> builder.append("\\v")
				12 -> builder.append("\\f")
				13 -> builder.append("\\r")
				else -> if (b in 32..126) {
					builder.append(b.toChar())
				} else {
					// 八进制转义
					builder.append('\\')
					// Adding 48 turns each 0 to 7 digit into its character. The value 200 gives
					// \310: 200 ushr 6 and 3 is 3, 200 ushr 3 and 7 is 1, and 200 and 7 is 0.
					// Masking also keeps the low bits right for negative values.
					builder.append(((b ushr 6 and 3) + 48).toChar())
					builder.append(((b ushr 3 and 7) + 48).toChar())
					builder.append(((b and 7) + 48).toChar())
				}
			}
		}
		return builder.toString()
	}

	fun writeInteger(p: Parcel, paramInt1: Int, paramInteger: Int?) {
		// A null value writes nothing at all, not even a header.
		if (paramInteger == null) return
		writeHeader(p, paramInt1, 4)
		p.writeInt(paramInteger)
	}

	fun writeHeader(p: Parcel, fieldId: Int, fieldSize: Int) {
		// fieldId fills the low 16 bits and fieldSize the high 16. For example, field 3 with size
		// 4 packs to 0x00040003.
		p.writeInt(fieldId or (fieldSize shl 16))
	}

	fun beginHeader(p: Parcel, fieldId: Int): Int {
		// -65536 sets all of the upper 16 bits, so the size part reads 0xFFFF, and a separate
		// 4-byte length int follows.
		p.writeInt(fieldId or -65536)
		// 长度占位，由 endHeader 回填
		p.writeInt(0)
		// The returned position is just past the length placeholder. The caller writes the payload
		// and then passes this position to endHeader.
		return p.dataPosition()
	}

	/**
	 * Moves back 4 bytes to the placeholder and writes the payload's byte count there, then
	 * restores the write position. If the start is 8 and the position is now 20, it writes 12 at
	 * offset 4.
	 */
	fun endHeader(p: Parcel, startPosition: Int) {
		val currentPosition = p.dataPosition()
		p.setDataPosition(startPosition - 4)
		p.writeInt(currentPosition - startPosition)
		p.setDataPosition(currentPosition)
	}

	fun writeBundle(p: Parcel, fieldId: Int, value: Bundle?) {
		if (value == null) return

		// 写头部
		val startPos = beginHeader(p, fieldId)
		p.writeBundle(value)
		endHeader(p, startPos)
	}

	fun writeByteArray(p: Parcel, fieldId: Int, value: ByteArray?, createIfNull: Boolean) {
		if (value == null) {
			if (createIfNull) {
				// With createIfNull, a header with size 0 and no payload is written. Otherwise the
				// field is omitted entirely.
				writeHeader(p, fieldId, 0)
			}
			return
		}

		// 写头部
		val startPos = beginHeader(p, fieldId)
		p.writeByteArray(value)
		endHeader(p, startPos)
	}

	fun writeDouble(p: Parcel, fieldId: Int, value: Double?) {
		if (value == null) return
		writeHeader(p, fieldId, 8)
		p.writeDouble(value)
	}

	fun writeStrongBinder(p: Parcel, fieldId: Int, value: IBinder?) {
		if (value == null) return

		// 写头部
		val startPos = beginHeader(p, fieldId)
		p.writeStrongBinder(value)
		endHeader(p, startPos)
	}

	fun writeLong(p: Parcel, fieldId: Int, value: Long?) {
		if (value == null) return
		writeHeader(p, fieldId, 8)
		p.writeLong(value)
	}

	fun writeParcelable(p: Parcel, fieldId: Int, value: Parcelable?, flags: Int, createIfNull: Boolean) {
		if (value == null) {
			if (createIfNull) {
				writeHeader(p, fieldId, 0)
			}
			return
		}

		// 写头部
		val startPos = beginHeader(p, fieldId)
		value.writeToParcel(p, flags)
		endHeader(p, startPos)
	}

	fun writeString(p: Parcel, fieldId: Int, value: String?, createIfNull: Boolean) {
		if (value == null) {
			if (createIfNull) {
				writeHeader(p, fieldId, 0)
			}
			return
		}

		// 写头部
		val startPos = beginHeader(p, fieldId)
		p.writeString(value)
		endHeader(p, startPos)
	}

	fun writeStringList(p: Parcel, fieldId: Int, value: List<String>?) {
		if (value == null) return

		// 写头部
		val startPos = beginHeader(p, fieldId)
		p.writeStringList(value)
		endHeader(p, startPos)
	}

	fun <T : Parcelable?> writeParcelableArray(
		parcel: Parcel,
		fieldId: Int,
		array: Array<T?>?,
		flags: Int
	) {
		if (array == null) return

		val startPos = beginHeader(parcel, fieldId)
		val length = array.size
		// The layout is the element count, then for each element either 0 for null, or a length
		// int followed by the element's bytes.
		parcel.writeInt(length)

		for (item in array) {
			if (item == null) {
				parcel.writeInt(0)
            } else {
				val markPos = parcel.dataPosition()
				// 预留 4 字节长度
				parcel.writeInt(1) // 暂时写非0
				val itemStart = parcel.dataPosition()
				item.writeToParcel(parcel, flags)
				val itemEnd = parcel.dataPosition()
				// 回写长度
				parcel.setDataPosition(markPos)
				parcel.writeInt(itemEnd - itemStart)
				// Moves back to the end of the element so the next element or endHeader continues
				// from there.
				parcel.setDataPosition(itemEnd)
			}
		}
		endHeader(parcel, startPos)
	}

	/**
	 * Same layout as writeParcelableArray, except that each element is written with flags 0 rather
	 * than a caller-supplied value. A null list follows the createIfNull rule.
	 */
	fun <T : Parcelable?> writeParcelableList(parcel: Parcel, fieldId: Int, list: List<T>?, createIfNull: Boolean) {
		if (list == null) {
			if (createIfNull) {
				writeHeader(parcel, fieldId, 0)
			}
			return
		}

		val startPos = beginHeader(parcel, fieldId)
		// 1. 写入列表大小
		val size = list.size
		parcel.writeInt(size)

		// 2. 遍历写入每一个变长对象
		for (item in list) {
			if (item == null) {
				parcel.writeInt(0) // 标记为 null
			} else {
				// --- 变长对象的长度标记逻辑 ---
				val markPos = parcel.dataPosition()
				parcel.writeInt(1) // 占位符
				val itemStart = parcel.dataPosition()

				item.writeToParcel(parcel, 0)

				val itemEnd = parcel.dataPosition()
				// 回退写长度
				parcel.setDataPosition(markPos)
				parcel.writeInt(itemEnd - itemStart)
				parcel.setDataPosition(itemEnd)
			}
		}
		// Fills in the outer length only after all elements, including their own inner lengths,
		// have been written.
		endHeader(parcel, startPos)
	}

}
