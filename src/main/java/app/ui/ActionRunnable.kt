/*
 * Runs one of several deferred UI actions, picked by the integer type and applied to target after
 * casting it to the class that branch needs. Types 0 to 18 each have their own branch, and any
 * other value checks a StaggeredGridLayoutManager for gaps. Some branches re-post this same
 * instance: 3 and 18 on the view's animation timeline, 12 and 13 every second. One object
 * therefore drives a repeating loop until its stop condition holds. Type 2 instead drains a task
 * queue in a loop within a single run.
 */
package app.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.opensource.i2pradio.R
import com.opensource.i2pradio.ui.SleepTimerStatusView
import app.ui2.PlayerFragment
import app.ui2.RecordingState
import o.ClickableView
import u0.LayoutHelper
import u0.ViewHolderInfo
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level
import app.controllers.ExpandableController
import V2.TaskQueue
import V2.QueuedTask
import V2.TaskRun
import S2.ThemeColors
import W.SmoothScroller
import W.ScrollState
import a0.PanelController
import b1.SheetSettleTask
import c.FragmentHolder
import i.PanelHost
import i.PanelCallback
import app.dialogs.DismissibleDialog
import app.dialogs.BaseFragment
import app.dialogs.DialogController
import n.FreezableMenu
import r.FingerprintFragment
import u0.AnimationController
import u0.EdgeScroller

/**
 * type picks the branch in run, and target must be an instance of the class that branch casts to.
 * A mismatch is not caught here; it throws ClassCastException when run executes.
 */
class ActionRunnable(
    @JvmField val type: Int,
    @JvmField val target: Any
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val textInputLayout = target as TextInputLayout
                val endIconView: View = textInputLayout.endLayout.endIconView
                // The icon is clicked first, then jumpDrawablesToCurrentState snaps its state
                // drawables straight to their final state.
                endIconView.performClick()
                endIconView.jumpDrawablesToCurrentState()
            }
            1 -> {
                val expandableController = target as ExpandableController
                // isAnimating is cleared first, so it already reads false while finishTransition
                // runs.
                expandableController.isAnimating = false
                expandableController.finishTransition()
            }
            2 -> {
                val taskQueue = target as TaskQueue
                // Each pass takes the next task under the queue's monitor and runs it outside that
                // lock. The loop ends only when next() returns null.
                while (true) {
                    val queuedTask: QueuedTask? = synchronized(taskQueue) {
                        taskQueue.next()
                    }
                    if (queuedTask == null) {
                        return
                    }
                    // A task with a null taskRun throws NullPointerException here.
                    val taskRun: TaskRun = queuedTask.taskRun!!
                    // beginNanos stays -1 unless FINE logging is enabled, and it is only read in
                    // that case.
                    var beginNanos = -1L
                    val isLoggable = TaskQueue.logger.isLoggable(Level.FINE)
                    if (isLoggable) {
                        beginNanos = System.nanoTime()
                        ThemeColors.log(queuedTask, taskRun, "starting")
                    }
                    try {
                        TaskQueue.runTask(taskQueue, queuedTask)
                    } catch (th: Throwable) {
                        // Before the throwable propagates, this runnable is handed back to the
                        // owner's executor so the remaining queued tasks still get a thread. The
                        // finally block logs how long the failed run took.
                        try {
                            (taskQueue.owner.executor as ThreadPoolExecutor).execute(this)
                            throw th
                        } finally {
                            if (isLoggable) {
                                ThemeColors.log(
                                    queuedTask,
                                    taskRun,
                                    "failed a run in " + ThemeColors.formatNanos(System.nanoTime() - beginNanos)
                                )
                            }
                        }
                    }
                    if (isLoggable) {
                        ThemeColors.log(
                            queuedTask,
                            taskRun,
                            "finished run in " + ThemeColors.formatNanos(System.nanoTime() - beginNanos)
                        )
                    }
                }
            }
            // Each frame advances a smooth scroll and posts itself again until the scroll stops.
            3 -> {
                val smoothScroller = target as SmoothScroller
                if (smoothScroller.running) {
                    // On the first frame after start, the start time is recorded, endTime is set
                    // to -1 so no end is set yet, and scrollFraction is set to 0.5.
                    if (smoothScroller.needsInit) {
                        smoothScroller.needsInit = false
                        val state: ScrollState = smoothScroller.scrollState
                        val startTimeMillis = AnimationUtils.currentAnimationTimeMillis()
                        state.startTime = startTimeMillis
                        state.endTime = -1L
                        state.lastTime = startTimeMillis
                        state.scrollFraction = 0.5f
                    }
                    val scrollState2 = smoothScroller.scrollState
                    // The scroll stops once an end time is set and more than duration ms have
                    // passed beyond it, or as soon as isScrolling is false. On stop, the runnable
                    // is not re-posted.
                    if ((scrollState2.endTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scrollState2.endTime + scrollState2.duration) || !smoothScroller.isScrolling) {
                        smoothScroller.running = false
                    } else {
                        val scrollView = smoothScroller.view
                        // A single cancel MotionEvent is sent to the view the first time through,
                        // then recycled after use.
                        if (smoothScroller.needsCancelTouch) {
                            smoothScroller.needsCancelTouch = false
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0f, 0f, 0)
                            scrollView.onTouchEvent(cancelEvent)
                            cancelEvent.recycle()
                        }
                        val scrollState3 = smoothScroller.scrollState
                        // The delta below is measured from lastTime, so a zero value is treated as
                        // never started and throws.
                        if (scrollState3.lastTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val animationTimeMillis = AnimationUtils.currentAnimationTimeMillis()
                        val interpolateValue = scrollState3.interpolate(animationTimeMillis)
                        // The multiplier is 4v - 4v², where v is the interpolated value. It is 0
                        // at v = 0 and v = 1 and peaks at 1 when v = 0.5. For v = 0.25 it gives 1
                        // - 0.25 = 0.75.
                        val speedMultiplier = (interpolateValue * 4.0f + -4.0f * interpolateValue * interpolateValue)
                        val timePassed = animationTimeMillis - scrollState3.lastTime
                        scrollState3.lastTime = animationTimeMillis
                        // The scroll distance is elapsed ms × multiplier × scale, truncated to
                        // Int; for example 16 ms × 0.75 × 2 scrolls 24 px. lastTime is advanced
                        // before this, so the next frame measures only its own interval.
                        smoothScroller.recyclerView.scrollListBy((timePassed * speedMultiplier * scrollState3.scale).toInt())
                        scrollView.postOnAnimation(this)
                    }
                }
            }
            4 -> {
                (target as PanelController).applyState(0)
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val liveData = target as LiveData<Any?>
                // Under mDataLock, the pending value is taken and mPendingData is reset to
                // NOT_SET, so a later postValue schedules a fresh dispatch. setValue then delivers
                // the taken value outside the lock, on the thread running this, which LiveData
                // requires to be the main thread.
                val pendingValue = synchronized(liveData.mDataLock) {
                    val pendingValue = liveData.mPendingData
                    liveData.mPendingData = LiveData.NOT_SET
                    pendingValue
                }
                liveData.setValue(pendingValue)
            }
            6 -> {
                val sheetSettleTask = target as SheetSettleTask
                // pending is cleared before either branch, so it reads false whichever path
                // follows.
                sheetSettleTask.pending = false
                val behavior = sheetSettleTask.sheet as BottomSheetBehavior<*>
                val springController = behavior.viewDragHelper
                // If there is no drag helper or it is not ready, the sheet jumps to targetState
                // only when its state is 2; otherwise nothing changes. When a ready helper exists,
                // settle handles the move.
                if (springController == null || !springController.isReady()) {
                    if (behavior.state == 2) {
                        behavior.setStateInternal(sheetSettleTask.targetState)
                    }
                } else {
                    sheetSettleTask.settle(sheetSettleTask.targetState)
                }
            }
            7 -> {
                // Only two exceptions with these exact messages are swallowed: one raised after
                // onSaveInstanceState, and one from a null fragment host callback. Both make the
                // back press a no-op. Any other IllegalStateException or NullPointerException, or
                // one with a different message, is rethrown.
                try {
                    val fragmentHolder = target as FragmentHolder
                    FragmentHolder.superOnBackPressed(fragmentHolder)
                } catch (e: IllegalStateException) {
                    if (!TextUtils.equals(e.message, "Can not perform this action after onSaveInstanceState")) {
                        throw e
                    }
                } catch (e2: NullPointerException) {
                    if (!TextUtils.equals(e2.message, "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e2
                    }
                }
            }
            8 -> {
                val panelHost = target as PanelHost
                val panelCallback: PanelCallback = panelHost.callback
                val panelMenu: Menu = panelHost.menu()

                // When the menu is a FreezableMenu, it stays frozen for the whole
                // clear-and-rebuild and is unfrozen in finally, even if a callback throws.
                val freezableMenu = panelMenu as? FreezableMenu
                freezableMenu?.freeze()
                try {
                    panelMenu.clear()
                    // If creating or preparing the panel menu returns false, the menu is cleared
                    // again so no partly built items remain. onPreparePanel is skipped when
                    // creation already returned false.
                    if (!panelCallback.onCreatePanelMenu(0, panelMenu) || !panelCallback.onPreparePanel(0, null, panelMenu)) {
                        panelMenu.clear()
                    }
                } finally {
                    freezableMenu?.unfreeze()
                }
            }
            9 -> {
                val dismissibleDialog = target as DismissibleDialog
                dismissibleDialog.dismissListener.onDismiss(dismissibleDialog.dialog)
            }
            10 -> {
                val baseFragment = target as BaseFragment
                // host() runs only while hostView is set; with a null view the call is skipped.
                if (baseFragment.hostView != null) {
                    baseFragment.host()
                }
            }
            11 -> {
                (target as DialogController).updateVisibility(true)
            }
            12 -> {
                val playerFragment = target as PlayerFragment
                // The recording clock ticks once a second while recordingLiveData holds a state
                // with isRecording true. Once it does not, the runnable is not posted again and
                // the loop ends.
                val recordingState = playerFragment.viewModel.recordingLiveData.value as RecordingState?
                if (recordingState != null && recordingState.isRecording) {
                    val elapsedState = playerFragment.viewModel.elapsedStateLiveData.value as RecordingState?
                    val elapsedTime = if (elapsedState != null && elapsedState.isRecording) {
                        System.currentTimeMillis() - elapsedState.startTimeMillis
                    } else {
                        0L
                    }
                    // This is integer math: 125000 ms becomes 125 s, which shows as "02:05".
                    // Minutes never wrap into hours, so 3700 s shows "61:40".
                    val totalSeconds = elapsedTime / 1000
                    val seconds = totalSeconds % 60
                    val minutes = totalSeconds / 60
                    val elapsedText: TextView? = playerFragment.elapsedText
                    // With no elapsedText view, only the text update is skipped; the one-second
                    // re-post still happens.
                    if (elapsedText != null) {
                        elapsedText.setText(String.format("%02d:%02d", minutes, seconds))
                    }
                    playerFragment.mainHandler.postDelayed(this, 1000L)
                }
            }
            13 -> {
                val sleepTimerStatusView = target as SleepTimerStatusView
                // updateCountdown returning true keeps the one-second loop going; false ends it.
                if (sleepTimerStatusView.updateCountdown()) {
                    sleepTimerStatusView.countdownHandler.postDelayed(this, 1000L)
                }
            }
            14 -> {
                val clickableView = target as ClickableView
                // drawableStateChanged is called after the override is cleared, so the view
                // recomputes its drawable state with no override.
                clickableView.drawableOverride = null
                clickableView.drawableStateChanged()
            }
            15 -> {
                (target as Toolbar).w()
            }
            16 -> {
                val fingerprintFragment = target as FingerprintFragment
                val context: Context? = fingerprintFragment.context()
                // A null context logs a warning and leaves the status view untouched. Otherwise,
                // status 1 and the touch-sensor prompt are shown.
                if (context == null) {
                    Log.w("FingerprintFragment", "Not resetting the dialog. Context is null.")
                } else {
                    fingerprintFragment.statusView.setStatus(1)
                    fingerprintFragment.statusView.setMessage(context.getString(R.string.fingerprint_dialog_touch_sensor))
                }
            }
            17 -> {
                val animationController = target as AnimationController
                val animator: ValueAnimator = animationController.animator
                val state = animationController.state
                // Only states 1 and 2 lead to the reverse animation. State 1 cancels the running
                // animator first, state 2 reuses it as is, and any other state returns with
                // nothing changed.
                if (state != 1) {
                    if (state != 2) {
                        return
                    }
                } else {
                    animator.cancel()
                }
                // The state is set to 3, then the animator runs from its current animated value to
                // 0 over 500 ms. animatedValue must be a Float or the cast throws.
                animationController.state = 3
                animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                animator.setDuration(500L)
                animator.start()
            }
            18 -> {
                val edgeScroller = target as EdgeScroller
                // While a dragged item (holderInfo) is pushed past an edge, this scrolls the
                // RecyclerView and re-posts itself every animation frame until no step is needed.
                if (edgeScroller.holderInfo != null) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // A lastTimeMillis of Long.MIN_VALUE marks that no edge scroll is in progress,
                    // so the first frame uses a delta of 0.
                    val deltaTime = if (edgeScroller.lastTimeMillis == Long.MIN_VALUE) 0L else currentTimeMillis - edgeScroller.lastTimeMillis
                    val layoutManager: LayoutHelper = edgeScroller.recyclerView.layoutManager
                    // tmpRect is created once and reused for each frame's decoration insets. If
                    // the layout manager has no RecyclerView, the insets are set to zero.
                    if (edgeScroller.tmpRect == null) {
                        edgeScroller.tmpRect = Rect()
                    }
                    val itemView = edgeScroller.holderInfo!!.itemView
                    val cachedRect = edgeScroller.tmpRect!!
                    val rv: RecyclerView? = layoutManager.recyclerView
                    if (rv == null) {
                        cachedRect.set(0, 0, 0, 0)
                    } else {
                        cachedRect.set(rv.getItemDecorInsetsForChild(itemView))
                    }

                    // Moving left, the overshoot is the negative distance by which the item's left
                    // edge, less its inset, sits past the left padding. Moving right, it is the
                    // positive distance by which the right edge plus inset passes the width less
                    // right padding. Otherwise it is 0. For example, x 10, velocityX -30, inset 0
                    // and padding 8 give -20 - 8 = -28.
                    val deltaX = if (layoutManager.canScrollHorizontally()) {
                        val newLeft = (edgeScroller.x + edgeScroller.velocityX).toInt()
                        var rawLeft = newLeft - edgeScroller.tmpRect!!.left - edgeScroller.recyclerView.paddingLeft
                        if (edgeScroller.velocityX < 0 && rawLeft < 0) {
                            rawLeft
                        } else if (edgeScroller.velocityX > 0) {
                            val newRight = newLeft + edgeScroller.holderInfo!!.itemView.width + edgeScroller.tmpRect!!.right - (edgeScroller.recyclerView.width - edgeScroller.recyclerView.paddingRight)
                            if (newRight > 0) newRight else 0
                        } else {
                            0
                        }
                    } else {
                        0
                    }

                    // The vertical overshoot follows the same rules, using top and bottom insets,
                    // padding and height.
                    val deltaY = if (layoutManager.canScrollVertically()) {
                        val newTop = (edgeScroller.y + edgeScroller.velocityY).toInt()
                        var rawTop = newTop - edgeScroller.tmpRect!!.top - edgeScroller.recyclerView.paddingTop
                        if (edgeScroller.velocityY < 0 && rawTop < 0) {
                            rawTop
                        } else if (edgeScroller.velocityY > 0) {
                            val rawBottom = newTop + edgeScroller.holderInfo!!.itemView.height + edgeScroller.tmpRect!!.bottom - (edgeScroller.recyclerView.height - edgeScroller.recyclerView.paddingBottom)
                            if (rawBottom > 0) rawBottom else 0
                        } else {
                            0
                        }
                    } else {
                        0
                    }

                    // deltaCalculator turns each nonzero overshoot, the item's size and the
                    // elapsed drag time into the actual scroll step.
                    val controlledDx = if (deltaX != 0) {
                        val itemWidth = edgeScroller.holderInfo!!.itemView.width
                        edgeScroller.recyclerView.width
                        edgeScroller.deltaCalculator.computeDelta(edgeScroller.recyclerView, itemWidth, deltaX, deltaTime)
                    } else {
                        0
                    }
                    val controlledDy = if (deltaY != 0) {
                        val itemHeight = edgeScroller.holderInfo!!.itemView.height
                        edgeScroller.recyclerView.height
                        edgeScroller.deltaCalculator.computeDelta(edgeScroller.recyclerView, itemHeight, deltaY, deltaTime)
                    } else {
                        0
                    }

                    // When neither axis needs a step, the timer is reset to Long.MIN_VALUE and the
                    // loop ends without re-posting.
                    if (controlledDx == 0 && controlledDy == 0) {
                        edgeScroller.lastTimeMillis = Long.MIN_VALUE
                        return
                    }
                    // The start time is recorded only on the first scrolling frame, so deltaTime
                    // keeps growing across the whole edge scroll.
                    if (edgeScroller.lastTimeMillis == Long.MIN_VALUE) {
                        edgeScroller.lastTimeMillis = currentTimeMillis
                    }
                    edgeScroller.recyclerView.scrollBy(controlledDx, controlledDy)
                    val scrolledHolder: ViewHolderInfo? = edgeScroller.holderInfo
                    if (scrolledHolder != null) {
                        edgeScroller.onScrolled(scrolledHolder)
                    }
                    // Any queued flingRunnable is removed from the RecyclerView before this
                    // runnable is posted for the next frame.
                    edgeScroller.recyclerView.removeCallbacks(edgeScroller.flingRunnable)
                    edgeScroller.recyclerView.postOnAnimation(this)
                }
            }
            else -> {
                // Any type outside 0 to 18, negative values included, lands here and needs a
                // StaggeredGridLayoutManager target.
                val staggeredGridLayoutManager = target as StaggeredGridLayoutManager
                staggeredGridLayoutManager.checkForGaps()
            }
        }
    }
}
