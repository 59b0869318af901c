/*
 * Runs one of many unrelated deferred actions, chosen by type, against target, which each branch
 * casts to the class it needs. Many branches are a single call. The longer ones recreate an
 * Activity with a fallback to Activity.recreate(), load emoji font metadata and report it to the
 * loader's callback under its lock, notify I2P listeners, mark Tor as failed, start one polling
 * job and continue a side sheet settle. Any unmatched type falls through to the SettleRunnable
 * branch, so target must match the type given at construction or the cast throws
 * ClassCastException.
 */
package app.ui

import android.app.Activity
import android.os.Build
import android.os.Trace
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.app.b_2
import androidx.core.app.c_2
import androidx.lifecycle.J_2
import androidx.lifecycle.n_2
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import app.activity.ActivityTask
import app.activity.PendingAction
import app.compat.CompatActivity
import app.content.ContextHelper
import app.coroutines.Launcher
import app.dialogs.BaseFragment
import app.discovery.RegistryStationViewHolder
import app.discovery.StationRowViewHolder
import app.discovery.StationCardViewHolder
import app.emoji.FontMetadataLoader
import app.function.Action
import app.graphics.TypefaceHelper
import app.i2p.I2PManager
import app.i2p.I2PState
import app.io.FileMapper
import app.log.LogHelper
import app.metadata.MetadataParser
import app.sheet.SettleRunnable
import app.state.PollingJob
import app.state.PollingStateHolder
import app.support.MetadataRepo
import app.tor.TorManager
import app.tor.TorState
import app.ui2.MiniPlayerView
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import com.google.common.util.concurrent.CallbackRunnable
import com.opensource.i2pradio.ui.CustomProxyStatusView
import com.opensource.i2pradio.ui.TorStatusView
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Each instance is built with a fixed type and target. Run does not check them, so a wrong pairing
 * only shows up as a ClassCastException when run executes.
 */
class DispatchRunnable(
    val type: Int,
    val target: Any?,
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                (target as ClearTextDelegate).animateIcon(true)
                return
            }

            1 -> {
                // Both the end icon's checked state and dropdownPopupDirty are set from whether
                // the popup is showing at the moment this runs.
                val dropdown = target as DropdownDelegate
                val popupShowing: Boolean = dropdown.autoCompleteTextView.isPopupShowing
                dropdown.setEndIconChecked(popupShowing)
                dropdown.dropdownPopupDirty = popupShowing
                return
            }

            2 -> {
                val textInputLayout = target as TextInputLayout
                textInputLayout.f.requestLayout()
                return
            }

            3 -> {
                // A finishing activity is left alone, and on API 28 and above recreate() is used
                // directly.
                val activity = target as Activity
                if (activity.isFinishing) {
                    return
                }

                val sdk = Build.VERSION.SDK_INT
                if (sdk >= 28) {
                    activity.recreate()
                    return
                }

                // The operators bind as (26/27 and c_2.f is null) or (c_2.e and c_2.d both null).
                // For example, API 25 with e and d both null goes straight to recreate().
                val supportsConfigurationChanges = sdk == 26 || sdk == 27
                if (supportsConfigurationChanges && c_2.f == null || c_2.e == null && c_2.d == null) {
                    activity.recreate()
                    return
                }

                try {
                    // If the lookups yield no token or activityThread, this falls back to
                    // recreate(). Any Throwable in this block does the same through the catch
                    // below.
                    val token = c_2.c[activity]
                    val activityThread = c_2.b[activity]
                    if (token == null || activityThread == null) {
                        activity.recreate()
                        return
                    }

                    val application = activity.application
                    val callbacks = b_2(activity)
                    // The callbacks are registered, and a CallbackRunnable built with 4 and the
                    // token is posted to c_2.g, before the relaunch is attempted.
                    application.registerActivityLifecycleCallbacks(callbacks)
                    c_2.g.post(CallbackRunnable(callbacks, 4, token))
                    var callbackExecuted = false

                    try {
                        // Only API 26 and 27 reach the c_2.f invoke with the token and fixed
                        // arguments. Any other level that got this far uses recreate().
                        if (supportsConfigurationChanges) {
                            c_2.f!!.invoke(
                                activityThread,
                                token,
                                null,
                                null,
                                0,
                                false,
                                null,
                                null,
                                false,
                                false,
                            )
                        } else {
                            activity.recreate()
                        }
                        callbackExecuted = true
                    } finally {
                        // On failure, the finally posts the CallbackRunnable built with 5, and the
                        // exception then reaches the outer catch, which calls recreate(). On
                        // success, the post below runs instead, so each path posts it exactly
                        // once.
                        if (!callbackExecuted) {
                            c_2.g.post(CallbackRunnable(application, 5, callbacks))
                        }
                    }

                    c_2.g.post(CallbackRunnable(application, 5, callbacks))
                    return
                } catch (e: Throwable) {
                    activity.recreate()
                    return
                }
            }

            4 -> {
                // ON_STOP needs e to be true, which this branch sets when d is 0. With d and c
                // both 0, the order is ON_PAUSE, then ON_STOP, then f = true.
                val tokenCallbacks = target as J_2
                if (tokenCallbacks.d == 0) {
                    tokenCallbacks.e = true
                    tokenCallbacks.h.c(n_2.ON_PAUSE)
                }
                if (tokenCallbacks.c == 0 && tokenCallbacks.e) {
                    tokenCallbacks.h.c(n_2.ON_STOP)
                    tokenCallbacks.f = true
                }
                return
            }

            5 -> {
                DefaultAnalyticsCollector.Q(target as DefaultAnalyticsCollector)
                return
            }

            6 -> {
                (target as CompatActivity).invalidateOptionsMenu()
                return
            }

            7 -> {
                val pendingAction = target as PendingAction
                // The action runs at most once per assignment because it is cleared after running,
                // so a later run finds null. If run() throws, the field stays set.
                val action = pendingAction.action
                if (action != null) {
                    action.run()
                    pendingAction.action = null
                }
                return
            }

            8 -> {
                ActivityTask.execute(target as ActivityTask)
                return
            }

            9 -> {
                (target as e_2).f()
                return
            }

            10 -> {
                val loader = target as FontMetadataLoader
                // A loader whose callback is already null has nothing to report to, so the whole
                // load is skipped.
                synchronized(loader.lock) {
                    if (loader.loaderCallback == null) return
                }
                try {
                    val fontInfo = loader.retrieveFontInfo()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // Any non-zero result code, including 2, is turned into an exception and
                    // reported through onFailed below.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val metadataRepo = try {
                        // Two nested trace sections are opened. Each catch ends its own section
                        // before rethrowing, so on every path the number of sections ended matches
                        // the number opened.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val fonts = arrayOf(fontInfo)
                        val typeface = TypefaceHelper.impl.createTypeface(loader.context, fonts, 0)
                        val buffer = FileMapper.mapFile(loader.context, fontInfo.uri)
                        // A null mapped buffer or a null typeface aborts with an exception before
                        // the metadata section is opened.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }

                        val repo = try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            MetadataRepo(typeface, MetadataParser.parse(buffer))
                        } catch (t: Throwable) {
                            Trace.endSection()
                            throw t
                        }
                        Trace.endSection()
                        repo
                    } catch (t: Throwable) {
                        Trace.endSection()
                        throw t
                    }
                    Trace.endSection()
                    // The callback is read again under the lock rather than reused from the first
                    // check. cleanUp follows both the success path and the failure path.
                    synchronized(loader.lock) {
                        val loaderCallback = loader.loaderCallback
                        if (loaderCallback != null) {
                            loaderCallback.onLoaded(metadataRepo)
                        }
                    }
                    loader.cleanUp()
                    return
                } catch (t: Throwable) {
                    synchronized(loader.lock) {
                        val loaderCallback = loader.loaderCallback
                        if (loaderCallback != null) {
                            loaderCallback.onFailed(t)
                        }
                    }
                    loader.cleanUp()
                    return
                }
            }

            11 -> {
                (target as CarouselLayoutManager).q0()
                return
            }

            12 -> {
                val state = target as I2PState
                // Notify all listeners
                for (listener in I2PManager.stateListeners as CopyOnWriteArrayList<Action>) {
                    // Iteration works on the list's snapshot, so listeners added or removed
                    // meanwhile do not disturb it. One listener's exception is logged without
                    // stopping the rest.
                    try {
                        listener(state)
                    } catch (e: Exception) {
                        Log.e("I2PManager", "Error notifying state listener", e)
                    }
                }
                return
            }

            13 -> {
                val error = target as Exception
                // A failed health check only counts while the state is CONNECTED and no reconnect
                // is running. In any other state, or mid-reconnect, the error is dropped. The
                // message is assigned before setState is called.
                if (TorManager.state == TorState.CONNECTED && !TorManager.isReconnecting) {
                    LogHelper.log("Connection health check failed: ", error.message, "TorManager")
                    TorManager.errorMessage = "Tor connection lost. Please check InviZible."
                    TorManager.setState(TorState.ERROR)
                }
                return
            }

            14 -> {
                val baseFragment = target as BaseFragment
                val viewOwner = baseFragment.viewOwner
                // The saved view state is restored and then cleared, so it is applied only once.
                viewOwner.savedStateController.restore(baseFragment.savedViewState)
                baseFragment.savedViewState = null
                return
            }

            15 -> {
                val view = target as CustomProxyStatusView
                // This returns the icon to full scale over 150 ms. The TorStatusView branch does
                // the same, and the three view holder branches below use 100 ms.
                view.icon.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                return
            }

            16 -> {
                MiniPlayerView.refresh(target as MiniPlayerView)
                return
            }

            17 -> {
                val view = target as TorStatusView
                view.icon.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                return
            }

            18 -> {
                val view = target as StationCardViewHolder
                view.favoriteButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                return
            }

            19 -> {
                val view = target as StationRowViewHolder
                view.actionButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                return
            }

            20 -> {
                val view = target as RegistryStationViewHolder
                view.likeButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                return
            }

            21 -> {
                val view = target as View
                val imm = ContextHelper.getSystemService(view.context, InputMethodManager::class.java)
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                return
            }

            22 -> {
                val stateHolder = target as PollingStateHolder
                val hasActive = stateHolder.activeCount > 0
                // started flips only on a run with active subscribers, so at most one PollingJob
                // is launched from here.
                if (hasActive && stateHolder.started.compareAndSet(false, true)) {
                    val viewModelScope = stateHolder.scopeHolder.coroutineScope
                    Launcher.launch(
                        viewModelScope,
                        stateHolder.dispatcher,
                        PollingJob(stateHolder, null),
                        2,
                    )
                }
                return
            }

            else -> {
                val settleRunnable = target as SettleRunnable
                // isPosted is cleared before anything else, so it already reads false when
                // continueSettling runs.
                settleRunnable.isPosted = false
                val sideSheetBehavior = settleRunnable.behavior as SideSheetBehavior<View>
                val dragHelper = sideSheetBehavior.i
                // While dragHelper reports shouldContinueSettling, settling continues toward
                // targetState. Otherwise, if h is still STATE_SETTLING, x is called with
                // targetState. If dragHelper is null, only that second check decides.
                if (dragHelper != null && dragHelper.shouldContinueSettling()) {
                    settleRunnable.continueSettling(settleRunnable.targetState)
                } else if (sideSheetBehavior.h == SideSheetBehavior.STATE_SETTLING) {
                    sideSheetBehavior.x(settleRunnable.targetState)
                }
                return
            }
        }
    }
}
