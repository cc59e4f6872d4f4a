/*
 * A function object built with a recorder panel view and an action code drives that panel. Code 0
 * stops recording; code 1 starts, resumes or pauses, depending on the RecordHelper singleton's
 * state; code 2 cancels. Any other code treats its input as elapsed milliseconds and redraws the
 * six clock digits. Stop, resume and cancel keep the view's recordTimer in step and reach
 * RecordService by starting it with an integer action_type extra. The fragment behind the view's
 * resultCallback holds a limitReached flag: the tick path sets it after one minute, and the resume
 * path refuses to resume while it is set.
 */
package app.panel

import android.content.Intent
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import app.databinding.SoundRecordBinding
import app.common.util.CollectionUtils
import app.core.bridge.TaggedHolder
import app.media.AppHolder
import app.permission.PermissionLists
import layout.PreferenceFactory
import app.request.PermissionRequester
import app.toast.ToastHelper
import app.util6.ErrorReporter
import app.wrapper.DispatchAdapter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordHelper
import com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordService

/**
 * Implements (Any?) -> Any? so one instance can serve wherever a generic callback is expected;
 * every branch returns Unit, and codes 0, 1 and 2 require a FrameLayout input or the cast throws
 * ClassCastException.
 */
class SoundRecordActionHandler(val recordView: SoundRecordView, val actionType: Int) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        val view: SoundRecordView
        when (actionType) {
            0 -> {
                input as FrameLayout
                view = recordView
                PreferenceFactory.logJoined(Thread.currentThread().getName(), ":stopRecord", "SoundRecordView")
                // Clearing running and removing the queued tickRunnable from the timer's handler
                // together halt the per-second ticks; a null timer, runnable or handler silently
                // skips the rest of that step.
                val timer = view.recordTimer
                if (timer != null) {
                    timer.running = false
                    val tick = timer.tickRunnable
                    if (tick != null) {
                        val handler = timer.handler
                        if (handler != null) {
                            handler.removeCallbacks(tick)
                        }
                    }
                }
                // The request reaches RecordService as action_type 2 through the application
                // context; with no context held, the timer is still halted but no request is sent.
                val context = AppHolder.getInstance().applicationContext
                if (context != null) {
                    val intent = Intent(context, RecordService::class.java)
                    intent.putExtra("action_type", 2)
                    context.startService(intent)
                }
                return Unit
            }

            1 -> {
                input as FrameLayout
                view = recordView
                // The recorder's state picks the action: IDLE requests microphone permission and
                // hands the outcome to DispatchAdapter with code 18, PAUSE resumes, and RECORDING
                // calls pauseRecord; any other state does nothing.
                if (RecordHelper.getInstance().state == RecordHelper.RecordState.IDLE) {
                    val requester = PermissionRequester(view.context)
                    requester.setPermissions(PermissionLists.recordAudio())
                    requester.request(DispatchAdapter(18, view))
                } else if (RecordHelper.getInstance().state == RecordHelper.RecordState.PAUSE) {
                    val callback = view.resultCallback
                    if (callback != null) {
                        // The cast throws ClassCastException unless the callback is a TaggedHolder
                        // whose target is a SoundRecordFragment; a null callback skips the limit
                        // check entirely.
                        val fragment = (callback as TaggedHolder).target as SoundRecordFragment
                        // While limitReached is set, resuming is refused with a toast unless
                        // shouldBypassInit and NativeLib.calibrateSoundLevel both return true; &&
                        // skips the native call when the first is false.
                        if (fragment.limitReached) {
                            val ok = ErrorReporter.getInstance().shouldBypassInit() && NativeLib.calibrateSoundLevel()
                            if (!ok) {
                                ToastHelper.showInfo(
                                    androidx.work.impl.model.f.k(R.string.sound_limit_reached), false
                                )
                                return Unit
                            }
                        }
                    }
                    Log.i("SoundRecordView", "${Thread.currentThread().getName()}:resumeRecord")
                    // The button icon switches to the pause drawable before the timer restarts; a
                    // missing binding leaves the icon unchanged.
                    val binding = view.mViewBinding
                    if (binding != null) {
                        CollectionUtils.setImage(
                            binding.iconView,
                            R.drawable.a_sound_record_pause
                        )
                    }
                    // startTime is reset to the current time and the first tick is queued 1000 ms
                    // later, undoing what the stop and cancel branches do to the timer.
                    val timer = view.recordTimer
                    if (timer != null) {
                        timer.running = true
                        timer.startTime = System.currentTimeMillis()
                        val tick = timer.tickRunnable
                        if (tick != null) {
                            val handler = timer.handler
                            if (handler != null) {
                                handler.postDelayed(tick, 1000L)
                            }
                        }
                    }
                    // action_type 3 is sent only on this resume path, after the limit check has
                    // passed.
                    val context = AppHolder.getInstance().applicationContext
                    if (context != null) {
                        val intent = Intent(context, RecordService::class.java)
                        intent.putExtra("action_type", 3)
                        context.startService(intent)
                    }
                } else {
                    if (RecordHelper.getInstance().state == RecordHelper.RecordState.RECORDING) {
                        view.pauseRecord()
                    }
                }
                return Unit
            }

            2 -> {
                input as FrameLayout
                view = recordView
                view.isRecording = true
                PreferenceFactory.logJoined(Thread.currentThread().getName(), ":cancelRecord", "SoundRecordView")
                val timer = view.recordTimer
                if (timer != null) {
                    timer.running = false
                    val tick = timer.tickRunnable
                    if (tick != null) {
                        val handler = timer.handler
                        if (handler != null) {
                            handler.removeCallbacks(tick)
                        }
                    }
                }
                // Cancel sends action_type 5, where the stop branch sends 2; the timer is halted
                // the same way in both.
                val context = AppHolder.getInstance().applicationContext
                if (context != null) {
                    val intent = Intent(context, RecordService::class.java)
                    intent.putExtra("action_type", 5)
                    context.startService(intent)
                }
                // The fragment's listener receives null, so a cancel hands on no sound result; a
                // missing callback or listener means no one is told.
                val callback = view.resultCallback
                if (callback != null) {
                    val fragment = (callback as TaggedHolder).target as SoundRecordFragment
                    val listener = fragment.resultListener
                    if (listener != null) {
                        listener.onSoundRecordResult(null)
                    }
                }
                return Unit
            }

            else -> {
                // Elapsed milliseconds are split into zero-padded hours, minutes and seconds. For
                // example, 3725000 ms gives totalSeconds 3725, seconds 3725 % 60 = 5, minutes 62 %
                // 60 = 2 and hours 1, so the parts are 01, 02 and 05.
                val timeParts = arrayOfNulls<String>(3)
                val secondsArgs = arrayOfNulls<Any>(1)
                val minutesArgs = arrayOfNulls<Any>(1)
                val hoursArgs = arrayOfNulls<Any>(1)
                val millis = input as Long
                view = recordView
                val secondsPerMinute = 60L
                val totalSeconds = millis / 1000
                val seconds = totalSeconds % secondsPerMinute
                val minutes = (millis / 60000) % secondsPerMinute
                // Hours wrap modulo 24, so 90000000 ms (25 hours) shows 01. For non-negative input
                // every part therefore has exactly two characters.
                hoursArgs[0] = (millis / 3600000) % 24
                val hh = String.format("%02d", *hoursArgs)
                minutesArgs[0] = minutes
                val mm = String.format("%02d", *minutesArgs)
                secondsArgs[0] = seconds
                timeParts[0] = hh
                timeParts[1] = mm
                timeParts[2] = String.format("%02d", *secondsArgs)
                val parts = listOf(*timeParts)
                // Each part's first and second characters go to the tens and units views of its
                // unit; getOrNull guards a shorter string by leaving that digit view unchanged.
                var time: String? = parts.getOrNull(0)
                if (time != null) {
                    val first = time.getOrNull(0)
                    if (first != null) {
                        val binding = view.mViewBinding
                        if (binding != null) {
                            binding.hourTens.setText(first.toString())
                        }
                    }
                    val second = time.getOrNull(1)
                    if (second != null) {
                        val binding = view.mViewBinding
                        if (binding != null) {
                            binding.hourUnits.setText(second.toString())
                        }
                    }
                }
                time = parts.getOrNull(1)
                if (time != null) {
                    val first = time.getOrNull(0)
                    if (first != null) {
                        val binding = view.mViewBinding
                        if (binding != null) {
                            binding.minuteTens.setText(first.toString())
                        }
                    }
                    val second = time.getOrNull(1)
                    if (second != null) {
                        val binding = view.mViewBinding
                        if (binding != null) {
                            binding.minuteUnits.setText(second.toString())
                        }
                    }
                }
                time = parts.getOrNull(2)
                if (time != null) {
                    val first = time.getOrNull(0)
                    if (first != null) {
                        val binding = view.mViewBinding
                        if (binding != null) {
                            binding.secondTens.setText(first.toString())
                        }
                    }
                    val second = time.getOrNull(1)
                    if (second != null) {
                        val binding = view.mViewBinding
                        if (binding != null) {
                            binding.secondUnits.setText(second.toString())
                        }
                    }
                }
                // After one minute, pause and lock the recorder unless the native check allows more
                if (millis >= 60000L) {
                    // The limit check runs for every tick at or past 60000 ms. The flag it sets on
                    // the fragment is what the resume branch and the fragment's onResume read to
                    // keep the recorder locked.
                    val callback = view.resultCallback
                    if (callback != null) {
                        val holder = callback as TaggedHolder
                        // This branch asks NativeLib.isTextFormattingReady, while the resume
                        // branch asks calibrateSoundLevel; both need shouldBypassInit to be true
                        // first.
                        val unlimited = ErrorReporter.getInstance().shouldBypassInit() && NativeLib.isTextFormattingReady()
                        if (!unlimited) {
                            val fragment = holder.target as SoundRecordFragment
                            fragment.limitReached = true
                            // The pause and the indicator go through the fragment's own binding,
                            // so both are skipped when the fragment's view is gone.
                            val binding = fragment.binding
                            if (binding != null) {
                                binding.soundRecordView.pauseRecord()
                            }
                            val binding2 = fragment.binding
                            if (binding2 != null) {
                                binding2.soundRecordView.setIndicatorVisible(true)
                            }
                        }
                    }
                }
                return Unit
            }
        }
    }
}

/** Logs "[thread][message]" at info level under [tag]. */
private fun PreferenceFactory.logJoined(thread: String, message: String, tag: String) {
    // Thread and message are joined with no separator, so a thread named main with ":stopRecord"
    // logs main:stopRecord.
    Log.i(tag, thread + message)
}

// The recorder panel's clock digits (HH:MM:SS, one view per digit), in their ids' order.
private val SoundRecordBinding.hourTens: TextView get() = hintText
/**
 * The handler writes exactly one character into each of these six views through setText.
 */
private val SoundRecordBinding.hourUnits: TextView get() = timerText
private val SoundRecordBinding.minuteTens: TextView get() = statusText
private val SoundRecordBinding.minuteUnits: TextView get() = labelText
private val SoundRecordBinding.secondTens: TextView get() = noteText
private val SoundRecordBinding.secondUnits: TextView get() = infoText
