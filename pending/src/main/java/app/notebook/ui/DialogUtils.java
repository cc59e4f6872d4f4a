/*
 * Runs one of several unrelated single-int actions, chosen by the kind fixed at construction,
 * against a target object. The actions include scrolling a view, selecting a list row, moving a
 * side sheet, queuing a codec input index, dropping a removed position, sending a player event,
 * closing surfaces on a camera error and notifying a frame receiver. run casts target to the type
 * its kind expects, so kind and target must agree.
 */
package app.notebook.ui;

import android.os.Looper;
import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.Iterator;
import java.util.LinkedHashSet;

import analytics.EventDispatcher;
import codec.CodecSession;
import codec.CodecState;
import collections.IntSet;
import app.common.util.Request;
import frames.FrameReceiver;
import layout.PreferenceFactory;
import scroll.ScrollHost;
import scroll.ScrollTask;
import state.IntTracker;
import app.diary.sync.ToolbarLayoutHelper;
import text.EventCode;
import text.PendingSurface;
import text.StringFormat;
import app.util6.ErrorReporter;

public final class DialogUtils implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * A kind that does not match the target's type is not caught here; it only fails with
     * ClassCastException when run executes.
     */
    public DialogUtils(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /**
     * The boolean is ignored; this constructor always sets kind 6.
     */
    public DialogUtils(androidx.media3.exoplayer.E_2 player, int value, boolean unused) {
        this.kind = 6;
        this.target = player;
        this.value = value;
    }

    public final int value;

    @Override
    public final void run() {
        // Any kind outside 0 to 9, negatives included, takes the default branch and is treated as
        // a FrameReceiver.
        switch (this.kind) {
            case 0:
                ((NotebookEditorView) this.target).paperColorScroll.scrollTo(this.value, 0);
                break;
            case 1:
                ((NotebookCalendarDialog) this.target).listView.setSelectionFromTop(this.value, 0);
                break;
            case 2:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                // The stored reference can yield null, in which case nothing is moved.
                View view = (View) sideSheetBehavior.p_3.get();
                if (view != null) {
                    sideSheetBehavior.B(view, this.value, false);
                }
                break;
            case 3:
                int inputIndex = this.value;
                CodecSession mediaCodecRenderer = (CodecSession) this.target;
                // After a reset the index is never queued; only the adapter's tag and a message
                // are passed to G, and the case ends.
                boolean reset = mediaCodecRenderer.codecReset;
                CodecState mediaCodecAdapter = mediaCodecRenderer.state;
                if (reset) {
                    com.google.android.gms.internal.measurement.w1_2.G(mediaCodecAdapter.tag, "Receives input frame after codec is reset.");
                    break;
                } else {
                    // Stage ordinals 1 to 6 queue the index and drain at once. Ordinals 0, 7 and 8
                    // drop it silently. Any other ordinal throws with the stage's name.
                    switch (StringFormat.ordinalOf(mediaCodecAdapter.stage)) {
                        case 0:
                        case 7:
                        case 8:
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            mediaCodecAdapter.inputQueue.offer(inputIndex);
                            mediaCodecAdapter.drain();
                            break;
                        default:
                            throw new IllegalStateException("Unknown state: ".concat(PreferenceFactory.stateToString(mediaCodecAdapter.stage)));
                    }
                }
                break;
            case 4:
                ToolbarLayoutHelper toolbarLayoutHelper = (ToolbarLayoutHelper) this.target;
                // Scrolling is allowed only around this one scrollBy call and turned off right
                // after. Changing the order would leave it on, or would scroll while it is off.
                toolbarLayoutHelper.contentView.setCanRunScroll(true);
                toolbarLayoutHelper.contentView.scrollBy(0, this.value);
                toolbarLayoutHelper.contentView.setCanRunScroll(false);
                break;
            case 5:
                ScrollTask scrollTask = (ScrollTask) this.target;
                // Once alive is false the position is ignored. A selected or visible position
                // clears the whole set or tracker, not just that entry; the selection is checked
                // before removeAt runs.
                if (scrollTask.alive.get()) {
                    ScrollHost scrollHost = scrollTask.owner.host;
                    IntSet intSet = scrollHost.selected;
                    int position = this.value;
                    if (intSet.contains(position)) {
                        intSet.clear();
                    }
                    scrollHost.positions.removeAt(position);
                    IntTracker tracker = scrollHost.visible;
                    if (tracker.contains(position)) {
                        tracker.clear();
                    }
                    break;
                }
                break;
            case 6:
                androidx.media3.exoplayer.E_2 player = (androidx.media3.exoplayer.E_2) this.target;
                int trackType = ((androidx.media3.exoplayer.a_2) player.a[this.value].e).b;
                EventDispatcher dispatcher = player.y;
                // Sends event 1033 with EventCode 27, stamped with a newly created event time from
                // the player's dispatcher.
                dispatcher.send(dispatcher.createEventTime(), 1033, new EventCode(27));
                break;
            case 7:
                ((androidx.camera.core.impl.o_2) this.target).a(this.value);
                break;
            case 8:
                int errorCode = this.value;
                Iterator it = ((LinkedHashSet) this.target).iterator();
                while (it.hasNext()) {
                    PendingSurface pendingSurface = (PendingSurface) it.next();
                    // Only error code 5 closes anything. For each pending surface, under its lock,
                    // if it is usable and holds a surface list, it is closed with a message and
                    // then each DeferrableSurface in the list is closed.
                    if (errorCode == 5) {
                        synchronized (pendingSurface.lock) {
                            if (pendingSurface.isUsable() && pendingSurface.surfaces != null) {
                                pendingSurface.closeWith("Close DeferrableSurfaces for CameraDevice error.");
                                Iterator it2 = pendingSurface.surfaces.iterator();
                                while (it2.hasNext()) {
                                    ((androidx.camera.core.impl.DeferrableSurface) it2.next()).close();
                                }
                            }
                        }
                    } else {
                        pendingSurface.getClass();
                    }
                }
                break;
            case 9:
                androidx.work.impl.model.c_2 listenerAdapter = (androidx.work.impl.model.c_2) this.target;
                listenerAdapter.getClass();
                String tag = androidx.media3.common.util.C_2.a;
                Request request = ((androidx.media3.exoplayer.t_2) listenerAdapter.c).a.H;
                int argument = this.value;
                androidx.media3.exoplayer.p_2 event = new androidx.media3.exoplayer.p_2(argument, 2);
                request.getClass();
                // checkState requires the caller to be on the request handler's looper.
                // pendingCount is raised before the event is enqueued, and flush then gets the
                // same argument.
                ErrorReporter.checkState(Looper.myLooper() == ((androidx.media3.common.util.z_2) request.handler).a.getLooper());
                request.pendingCount++;
                request.enqueue(new androidx.camera.core.impl.G_2(request, 7, event));
                Integer state = (Integer) request.state;
                request.flush(argument);
                break;
            default:
                ((FrameReceiver) this.target).onFrame(this.value);
                break;
        }
    }
}
