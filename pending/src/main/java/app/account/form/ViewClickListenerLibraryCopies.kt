package app.account.form

// ViewClickListener kinds 6-11 and the else branch: copies of library click handlers (a web view
// footer, AppCompat AlertController buttons, media3 TrackSelectionView, Material date picker mode
// toggle, Material NavigationMenuPresenter and NavigationBarMenuView, a tap-target overlay) that
// reach their private fields. No call site builds ViewClickListener with these kinds (only 1-5);
// moved here verbatim and kept in pending.

import android.os.Message
import android.view.View
import android.widget.CheckedTextView
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.ui.TrackSelectionView
import web.CardFooterClickListener
import web.WebPresenter
import com.google.android.material.datepicker.q_2
import overlay.BitmapCache2
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.internal.NavigationMenuPresenter
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.navigation.NavigationBarMenuView
import com.google.common.collect.ImmutableList
import app.media.preview.ViewActionTask
import app.ui.graphics.CallHandler
import java.util.ArrayList

private class ViewClickListenerLibraryCopies(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.kind) {
            6 -> {
                val presenter = (this.target as CardFooterClickListener).presenter
                // With no presenter the click is ignored and the view stays enabled.
                if (presenter != null) {
                    // The clicked view is disabled before either action runs, even when it is
                    // neither the back nor the reload button, so repeated taps are dropped until
                    // the task posted for 256 ms later runs.
                    view.setEnabled(false)
                    CardFooterClickListener.handler.postDelayed(ViewActionTask(1, view), 256)
                    if (view === (this.target as CardFooterClickListener).backButton) {
                        // Back and reload both lock on the presenter, so each excludes any other
                        // block that synchronizes on that object.
                        synchronized(presenter as WebPresenter) {
                            presenter.onBackClicked()
                        }
                    } else if (view === (this.target as CardFooterClickListener).reloadButton) {
                        // Visibility 4 is INVISIBLE, so the refresh button keeps its layout space
                        // while hidden.
                        synchronized(presenter as WebPresenter) {
                            (this.target as CardFooterClickListener).getWebView().reload()
                            (this.target as CardFooterClickListener).getRefreshButton()
                                .setVisibility(4)
                        }
                    }
                }
            }

            7 -> {
                val dialog = this.target as androidx.appcompat.app.AlertController
                val positiveMessage = dialog.mButtonPositiveMessage
                val negativeMessage = dialog.mButtonNegativeMessage
                val neutralMessage = dialog.mButtonNeutralMessage
                // Only the clicked button with a message set yields a message. Message.obtain
                // sends a copy, so the stored message stays available for later clicks.
                val message =
                    if (view === dialog.mButtonPositive && positiveMessage != null) {
                        Message.obtain(positiveMessage)
                    } else {
                        if (view === dialog.mButtonNegative && negativeMessage != null) {
                            Message.obtain(negativeMessage)
                        } else {
                            if (view === dialog.mButtonNeutral && neutralMessage != null) Message.obtain(neutralMessage) else null
                        }
                    }
                message?.sendToTarget()
                // message 1 dismisses the dialog after the button handlers have run
                dialog.mHandler.obtainMessage(1, dialog.mDialog).sendToTarget()
            }

            8 -> {
                val selectionView = this.target as TrackSelectionView
                // overrides is edited in place, and updateViewStates at the end redraws from it on
                // every path.
                val trackSelections = selectionView.overrides
                // The disable and default rows both clear every override and differ only in
                // isDisabled.
                if (view === selectionView.disableView) {
                    selectionView.isDisabled = true
                    trackSelections.clear()
                } else if (view === selectionView.defaultView) {
                    selectionView.isDisabled = false
                    trackSelections.clear()
                } else {
                    selectionView.isDisabled = false
                    val selection = view.tag as TrackSelectionView.TrackInfo
                    val trackGroup = selection.trackGroup.mediaTrackGroup
                    val override = trackSelections[trackGroup]
                    if (override == null) {
                        // A first override for a group is added alongside others only if multiple
                        // overrides are allowed or none exist yet; otherwise it replaces all of
                        // them.
                        if (selectionView.allowMultipleOverrides || trackSelections.isEmpty()) {
                            trackSelections[trackGroup] = TrackSelectionOverride(
                                trackGroup,
                                ImmutableList.of(selection.trackIndex)
                            )
                        } else {
                            trackSelections.clear()
                            trackSelections[trackGroup] = TrackSelectionOverride(
                                trackGroup,
                                ImmutableList.of(selection.trackIndex)
                            )
                        }
                    } else {
                        val withinBounds = selection.trackGroup
                        val preservedSelection = ArrayList(override.trackIndices)
                        // isChecked still holds the state before this click, so true means the
                        // user is deselecting this track.
                        val isSelected = (view as CheckedTextView).isChecked()
                        val allowsMultipleFromGroup =
                            selectionView.allowAdaptiveSelections && withinBounds.adaptiveSupported
                        // Deselecting needs several tracks to be selectable. Otherwise a click on
                        // the checked track falls through both branches and changes nothing.
                        val shouldAllowMultiple =
                            allowsMultipleFromGroup || (selectionView.allowMultipleOverrides && selectionView.trackGroups.size > 1)
                        if (isSelected && shouldAllowMultiple) {
                            preservedSelection.remove(
                                selection.trackIndex
                            )
                            // Removing the last index drops the group's override instead of
                            // keeping an empty one.
                            if (preservedSelection.isEmpty()) {
                                trackSelections.remove(trackGroup)
                            } else {
                                trackSelections[trackGroup] = TrackSelectionOverride(trackGroup, preservedSelection)
                            }
                        } else if (!isSelected) {
                            // With adaptive selection the track is added to the group's list.
                            // Otherwise it replaces the group's previous track.
                            if (allowsMultipleFromGroup) {
                                preservedSelection.add(selection.trackIndex)
                                trackSelections[trackGroup] = TrackSelectionOverride(trackGroup, preservedSelection)
                            } else {
                                trackSelections[trackGroup] =
                                    TrackSelectionOverride(trackGroup, ImmutableList.of(selection.trackIndex))
                            }
                        }
                    }
                }
                selectionView.updateViewStates()
            }

            9 -> {
                val dialog = this.target as q_2
                if (dialog.g == 2) {
                    dialog.m(1)
                } else if (dialog.g == 1) {
                    dialog.m(2)
                }
            }

            10 -> {
                val item = view as NavigationMenuItemView
                val listener = this.target as NavigationMenuPresenter
                var handled = false
                // updateSuspended stays true across performItemAction and setCheckedItem and is
                // reset before updateMenuView runs.
                val preferences = listener.adapter
                if (preferences != null) {
                    preferences.updateSuspended = true
                }
                val menuItem = item.getItemData()
                val performed = listener.menu.performItemAction(menuItem, listener, 0)
                // Only a checkable item whose action was performed becomes checked and triggers a
                // menu view refresh.
                if (menuItem != null && menuItem.isCheckable() && performed) {
                    listener.adapter.setCheckedItem(menuItem)
                    handled = true
                }
                val prefsAfter = listener.adapter
                if (prefsAfter != null) {
                    prefsAfter.updateSuspended = false
                }
                if (handled) {
                    listener.updateMenuView(false)
                }
            }

            11 -> {
                val itemView = view as NavigationBarItemView
                val content = itemView.getItemData()
                val menuView = this.target as NavigationBarMenuView
                val performed = menuView.menu.performItemAction(content, menuView.presenter, 0)
                // The item is marked checked here only when performItemAction returns false.
                if (!performed) {
                    content.setChecked(true)
                }
            }

            else -> {
                // Every kind not matched above, including negative values, lands here.
                val source = this.target as BitmapCache2
                val callback = source.listener
                if (callback != null) {
                    val position = source.position
                    // Clicks are ignored until a position is recorded, and while the source is
                    // inactive.
                    if (position != null && source.active) {
                        val bounds = source.bounds
                        // Both tests measure from maxWidth and maxHeight truncated to Int: the
                        // bounds' centre against insideRadius and the touch position against
                        // outerRadius.
                        val radiusFromCenter = BitmapCache2.distance(
                            bounds.centerX(),
                            bounds.centerY(),
                            source.maxWidth.toInt(),
                            source.maxHeight.toInt()
                        )
                        val insideRadius = source.insideRadius
                        val isInsideClick = radiusFromCenter <= insideRadius
                        val touchDistance = BitmapCache2.distance(
                            position[0],
                            position[1],
                            source.maxWidth.toInt(),
                            source.maxHeight.toInt()
                        )
                        val outerRadius = source.outerRadius
                        val isOutsideClick = touchDistance <= outerRadius
                        // The inside test runs first, so a click passing both reports only
                        // onInside. Clearing active makes later clicks ignored.
                        if (isInsideClick) {
                            source.active = false
                            source.listener.onInside(source)
                            return
                        }
                        // A click within outerRadius returns without clearing active, so the
                        // source keeps responding.
                        if (isOutsideClick) {
                            // only requires the call handler to be set
                            source.listener.callHandler as CallHandler
                            return
                        }
                        // Beyond both radii, a non-dismissable source stays active and reports
                        // nothing.
                        if (source.dismissable) {
                            source.active = false
                            source.listener.onOutside(source)
                        }
                    }
                }
            }
        }
    }
}
