// MultiTypeHandler.onSoundRecordResult, the rich-text panel's sound-record result, once moved
// here as unreached, is reached again (ServiceHolder's PanelCallback(panel, 6, activity)) and
// has moved back into MultiTypeHandler.kt with app.panel.DelayedRefreshCoroutine written; these
// imports are what it used. This file stays in pending.
//
package app.dispatch5

import kotlinx.coroutines.launch
import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.FrameLayout
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import androidx.paging.I0_2
import androidx.paging.g0_2
import app.bridge2.DiaryDao
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import app.common.util.AppContextProvider
import app.data.SyncErrorRecorder
import app.debug.StackTraceFilter
import app.diary.importer.NotebookImportUtils
import app.diary.util2.DiaryUtils
import app.dispatch2.TaggedDispatcher
import app.dispatch3.DispatchingCallback
import androidx.work.impl.Processor as DatabaseHolder
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import layout.PreferenceFactory as LogUtils
import app.media.preview.MaxHeightListLayout
import app.notebook.ui.SafeInvokeAction
import app.pager.PageSource
import app.panel.DelayedRefreshCoroutine
import app.panel.PanelActionHandler
import app.panel.RichTextPanel
import app.progress.ProgressSteps
import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import app.calveno.ItemGroup
import app.calveno.CalveNoItemView
import app.calveno.CalveNoListLayoutView
import app.calveno.binding.GroupBinding
import app.common2.FallbackProvider
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchToggleListener
import app.util.Helpers
import app.util7.AppUtils
import androidx.core.view.WindowInsetsCompat as RestoreFiles
import androidx.core.view.OnApplyWindowInsetsListener as ViewListener
import app.wrap.CallbackHolder
import app.wrap.LiteralSplitter
import camera.CameraInitializer
import collections.CollectionUtils2
import com.airbnb.lottie.k_2
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.api.client.util.StreamingContent
import com.google.common.collect.ImmutableList
import com.google.common.reflect.L_2
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.feature.editor.style.DiaryScreen
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.sync.SyncWorker
import com.lp.diary.time.lock.feature.timeline.TimelineFlow
import com.luck.picture.lib.entity.LocalMedia
import com.ns.yc.yccustomtextlib.edit.parser.ViewType
import richeditor.view.HyperTextEditorView
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import kotlin.jvm.internal.Ref


