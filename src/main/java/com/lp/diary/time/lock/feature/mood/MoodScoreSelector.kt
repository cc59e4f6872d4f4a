/*
 * Shows a bidirectional seek bar whose score runs from -100 to 100, maps that score to one of
 * seven moods and displays that mood's icon. initWithData sets padding, creates the icon cache and
 * attaches the seek-bar listeners, so it must run before setScore or updateMoodIcon reach the
 * cache. Icons are cached by mood uuid; a miss starts a MoodIconDecodeJob on Dispatchers.IO, and
 * detaching cancels that job and recycles the cached bitmaps.
 */
package com.lp.diary.time.lock.feature.mood

import app.databinding.MoodSelectorBinding
import app.mood.MoodData
import app.mood2.MoodScoreSelectorInitData
import app.mood2.MoodIconDecodeJob
import app.mood2.SeekBarListener
import ui.base.BaseViewInitData
import ui.base.BindingConstraintLayout
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mood.loader.MoodLoaderManager
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater

class MoodScoreSelector : BindingConstraintLayout<MoodSelectorBinding> {
  @JvmField var contentWidth: Int = 0
  @JvmField var score: Int = 0
  @JvmField var onScoreChangeListener: ((Int) -> Unit)? = null
  @JvmField var onActualValueChangeListener: ((Float) -> Unit)? = null
  @JvmField var currentMood: MoodData? = null
  /**
   * Created only in initWithData, which is why the lifecycle callbacks check isInitialized before
   * touching it.
   */
  lateinit var moodIconCache: LinkedHashMap<String, Bitmap>
  @JvmField val iconCacheLimit: Int = 10
  private var iconDecodeJob: Job? = null

  public override fun getViewBinding(): MoodSelectorBinding {
    LayoutInflater.from(getContext()).inflate(R.layout.localrecover_data_transfer_request, this)
    // Throws with the resource name when the progress view is absent instead of returning a
    // binding with a null seek bar.
    val customSeekBar = D1_2.n(R.id.progress, this) as BidirectionalMoodSeekBar?
    if (customSeekBar == null) {
      val resourceName = getResources().getResourceName(R.id.progress)
      throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }
    return MoodSelectorBinding(this, customSeekBar)
  }

  public constructor(context: Context) : super(context, MoodScoreSelectorInitData)

  public constructor(context: Context, attributeSet: AttributeSet) : super(
      context,
      attributeSet,
      MoodScoreSelectorInitData
  )

  val actualValue: Float
    get() {
      val m = (mViewBinding as MoodSelectorBinding?)
      // With no binding or seek bar the value is 0 whatever the score.
      if (m == null || (m?.seekBar) == null) {
        return 0.0f
      }
      // Listed scores map to exact half steps; others are interpolated linearly from [-100, 100]
      // onto [-1.5, 1.5], e.g. score 50 gives (150 / 200) * 3 - 1.5 = 0.75.
      return when (this.score) {
        -100 -> -1.5f
        -67 -> -1.0f
        -33 -> -0.5f
        0 -> 0.0f
        33 -> 0.5f
        67 -> 1.0f
        100 -> 1.5f
        else -> (((score.toFloat() + 100.0f) / 200.0f) * 3.0f) + (-1.5f)
      }
    }

  fun getCurrentMood(): MoodData? {
    return this.currentMood
  }

  fun getScore(): Int {
    return this.score
  }

  protected override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Icons are recycled on detach, so the current mood icon is looked up again on attach.
    if (this::moodIconCache.isInitialized && this.currentMood != null) {
      // Clearing currentMood defeats the same-uuid early return in updateMoodIcon, which would
      // otherwise skip reloading the recycled icon.
      this.currentMood = null
      updateMoodIcon(score)
    }
  }

  protected override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    iconDecodeJob?.cancel()
    iconDecodeJob = null
    if (this::moodIconCache.isInitialized) {
      // Every cached bitmap is recycled and the map emptied, so the next updateMoodIcon call has
      // to decode again.
      for (bitmap in moodIconCache.values) {
        if (!bitmap.isRecycled()) {
          bitmap.recycle()
        }
      }
      this.moodIconCache.clear()
    }
  }

  protected override fun onSizeChanged(i: Int, i2: Int, i3: Int, i4: Int) {
    super.onSizeChanged(i, i2, i3, i4)
    if (i != i3 && i > 0) {
      this.contentWidth = (i - getPaddingLeft()) - getPaddingRight()
      val width = this.contentWidth
      if (width != 0) {
        val displayMetrics = getContext().getResources().getDisplayMetrics()
        (width.toFloat() / (displayMetrics.density * 360.0f).toInt().toFloat()).coerceIn(0.7f, 1.3f)
      }
    }
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    (mViewBinding as MoodSelectorBinding?)?.seekBar?.isEnabled = enabled
    alpha = if (enabled) 1.0f else 0.5f
  }

  public fun setOnActualValueChangeListener(listener: (Float) -> Unit) {
    onActualValueChangeListener = listener
  }

  public fun setOnScoreChangeListener(listener: (Int) -> Unit) {
    onScoreChangeListener = listener
  }

  fun setScore(i: Int) {
    // Out-of-range input is clamped, e.g. 150 becomes 100, and the clamped value drives the stored
    // score, the seek bar and the icon.
    val coerceInInt = i.coerceIn(-100, 100)
    score = coerceInInt
    (mViewBinding as MoodSelectorBinding?)?.seekBar?.setValue(coerceInInt)
    updateMoodIcon(coerceInInt)
  }

  override fun initWithData(baseViewInitData: BaseViewInitData) {
    super.initWithData(baseViewInitData)
    moodIconCache = LinkedHashMap<String, Bitmap>()
    val displayMetrics = getContext().getResources().getDisplayMetrics()
    // Padding is 16 dp left and right and 12 dp top and bottom, converted with the screen density;
    // for example, density 2.0 gives 32 px and 24 px.
    val i = (16 * displayMetrics.density).toInt()
    val i2 = (12 * displayMetrics.density).toInt()
    setPadding(i, i2, i, i2)
    val moodSelectorBinding = (mViewBinding as MoodSelectorBinding?)
    moodSelectorBinding?.seekBar?.let {
      it.setValue(score)
      it.onValueChangeListener = SeekBarListener(this, 0)
      it.onActualValueChangeListener = SeekBarListener(this, 1)
    }
    updateMoodIcon(score)
  }

  fun updateMoodIcon(i: Int) {
    val moodData: MoodData =
        when (listOf(-100, -66, -33, 0, 33, 66, 100)
            .minByOrNull { kotlin.math.abs(it - i) } ?: 0) {
          -100 -> MoodLoaderManager.ungryMood()
          -66 -> MoodLoaderManager.sadMood()
          -33 -> MoodLoaderManager.dispiritedMood()
          0 -> MoodLoaderManager.normalMood()
          33 -> MoodLoaderManager.notBadMood()
          66 -> MoodLoaderManager.fillMood()
          100 -> MoodLoaderManager.happyMood()
          else -> MoodLoaderManager.normalMood()
        }
    if (this.currentMood?.uuid == moodData.uuid) {
      return
    }
    this.currentMood = moodData
    val str = moodData.uuid
    // currentMood is already updated, but an empty uuid gives no cache key, so no icon is set or
    // decoded.
    if (str.isEmpty()) {
      return
    }
    var bitmap: Bitmap? = this.moodIconCache.get(str)
    if (bitmap == null || bitmap.isRecycled()) {
      // A recycled entry cannot be drawn, so it is dropped and decoded again like a miss.
      if (bitmap != null && bitmap.isRecycled()) {
        this.moodIconCache.remove(str)
      }

      // Icon is not cached yet; decode it off the main thread. A decode still running for an
      // earlier mood is cancelled, so only the latest one is kept and cancelled on detach.
      iconDecodeJob?.cancel()
      iconDecodeJob = CoroutineScope(Dispatchers.IO).launch {
        MoodIconDecodeJob(moodData, this@MoodScoreSelector, str)(this)
      }

    } else {
      (mViewBinding as MoodSelectorBinding?)?.seekBar?.setMoodIcon(bitmap)
    }
  }
}
