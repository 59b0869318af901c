package com.google.common.util.concurrent

import android.app.Application
import android.graphics.Typeface
import android.util.Log
import androidx.core.app.b_2
import androidx.core.app.c_2
import biometric.BiometricAuthState
import biometric.BiometricInfoHost
import builders.ToStringBuilder
import concurrency.FutureUtils
import contexts.EmptyContext
import app.radio.db.CoroutineLauncher
import dispatching.BoundedDispatcher
import dispatching.DispatchHelpers
import failures.FailureAccess
import fonts.FontRequestCallback
import functions.Consumer2
import holders.SearchFormFragmentHelper
import listsupport.EdgeScroller
import listsupport.RecyclerItemCallback
import listsupport.RecyclerItemChange
import listsupport.RecyclerViewChangeTask
import providers.FontRequestHolder
import r.m_2
import java.util.Collections
import java.util.concurrent.ExecutionException

/**
 * Runnable whose action is chosen by c; e and d are the operands for that kind, and their types
 * differ per kind.
 */
class u_2 : Runnable {
    @JvmField
    val c: Int
    @JvmField
    val e: Any?
    @JvmField
    var d: Any?
    // Kind 10's swipe direction, handed to the swipe callback.
    private var swipeDir = 0

    constructor(c: Int, e: Any?, d: Any?, isSafe: Boolean) {
        this.c = c
        this.e = e
        this.d = d
    }

    /**
     * Takes d before c, unlike the other general constructor; callers must match this order.
     */
    constructor(d: Any?, c: Int, e: Any?) {
        this.c = c
        this.d = d
        this.e = e
    }

    // Kind 10
    constructor(
        listAdapter: EdgeScroller,
        change: RecyclerItemChange,
        flags: Int
    ) {
        // Kind 10 has no branch of its own and is handled by the else case in run.
        this.c = 10
        this.e = listAdapter
        this.d = change
        this.swipeDir = flags
    }

    // Kind 7
    constructor(fragment: m_2, code: Int, errString: CharSequence?) {
        this.c = 7
        this.e = fragment
        this.d = errString
    }

    override fun run() {
        when (c) {
            // Failure is checked first through the fast path, so a failed future reports without
            // going through getResult.
            0 -> {
                // future, callback
                val future = d as z_2
                @Suppress("UNCHECKED_CAST")
                val callback = e as FutureCallback<Any?>
                if (future is FailureAccess) {
                    val thrown = future.tryInternalFastPathGetFailure()
                    if (thrown != null) {
                        callback.onFailure(thrown)
                        return
                    }
                }
                val result = try {
                    FutureUtils.getResult(future)
                } catch (ex: ExecutionException) {
                    callback.onFailure(ex.cause)
                    return
                } catch (t: RuntimeException) {
                    callback.onFailure(t)
                    return
                } catch (t: Error) {
                    callback.onFailure(t)
                    return
                }
                callback.onSuccess(result)
            }
            1 -> {
                val holder = d as FontRequestHolder
                val cb = holder.callback as FontRequestCallback?
                cb?.onTypefaceReady(e as Typeface)
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val consumer = d as Consumer2<Any?>
                consumer.accept(e)
            }
            3 -> {
                // Run queued tasks, handing the worker back to the dispatcher after 16 in a row
                val future = e as BoundedDispatcher
                try {
                    var dispatchNext = 0
                    while (true) {
                        // A task that throws is passed to the handler and the loop goes on, so one
                        // failure does not stop the queue.
                        try {
                            (d as Runnable).run()
                        } catch (t: Throwable) {
                            CoroutineLauncher.handleException(EmptyContext.INSTANCE, t)
                        }
                        // An empty queue ends this worker; d keeps the next task so a
                        // re-dispatched run resumes with it.
                        val nextTask = future.pollTask() ?: return
                        d = nextTask
                        // The counter is checked after the next task is stored. After the 16th
                        // task, the 17th is handed back to the dispatcher if it needs dispatch, so
                        // other work can use the thread.
                        if (++dispatchNext >= 16 && DispatchHelpers.needsDispatch(future.dispatcher, future)) {
                            DispatchHelpers.dispatch(future.dispatcher, future, this)
                            return
                        }
                    }
                } catch (t: Throwable) {
                    synchronized(future.lock) {
                        BoundedDispatcher.workerCount.decrementAndGet(future)
                    }
                    throw t
                }
            }
            4 -> {
                val holder = d as b_2
                holder.a = e
            }
            5 -> {
                val callback = e as b_2
                val app = d as Application
                app.unregisterActivityLifecycleCallbacks(callback)
            }
            6 -> {
                try {
                    val fallback = c_2.d
                    if (fallback != null) {
                        fallback.invoke(d, e, false, "AppCompat recreation")
                    } else {
                        c_2.e.invoke(d, e, false)
                    }
                } catch (ex: RuntimeException) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; subclasses and other messages are swallowed.
                    if (ex.javaClass == RuntimeException::class.java && ex.message?.startsWith("Unable to stop") == true) {
                        throw ex
                    }
                } catch (t: Throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t)
                }
            }
            7 -> {
                val fragment = e as m_2
                val viewModel = fragment.Z
                // Created lazily so the first update always has a target.
                if (viewModel.c == null) {
                    viewModel.c = BiometricInfoHost()
                }
                val nonNullVm = viewModel.c!!
                nonNullVm.updateText(d as CharSequence)
            }
            8 -> {
                val fragment = e as m_2
                val viewModel = fragment.Z
                if (viewModel.c == null) {
                    viewModel.c = BiometricInfoHost()
                }
                val nonNullVm = viewModel.c!!
                nonNullVm.updateState(d as BiometricAuthState)
            }
            9 -> {
                val task = e as RecyclerViewChangeTask
                val viewModel = task.holder
                // A task whose generation no longer matches the holder is stale and is dropped
                // without touching the list.
                if (viewModel.generation == task.generation) {
                    viewModel.items = task.newItems
                    // The read-only view is rebuilt because items was replaced, and it is ready
                    // before the callback and notify run.
                    viewModel.readOnlyList = Collections.unmodifiableList(viewModel.items)
                    d.let {
                        val callback = it as RecyclerItemCallback
                        callback.onListChanged(viewModel.updateTarget)
                    }
                    viewModel.notifyListChanged()
                }
            }
            else -> {
                val manager = e as EdgeScroller
                if (manager.recyclerView != null && manager.recyclerView!!.u) {
                    val change = d as RecyclerItemChange
                    // Polling stops for a cancelled change or when the position is -1; nothing is
                    // reposted then.
                    if (!change.cancelled) {
                        val vh = change.viewHolder
                        val pos = vh.ownerRecyclerView?.J(vh) ?: -1
                        if (pos != -1) {
                            val animator = manager.recyclerView!!.itemAnimator
                            // Stops only when the animator is idle and every pending change has
                            // ended; otherwise it reposts itself and checks again on the next
                            // post.
                            if (animator == null || !animator.isRunning()) {
                                var canDispatch = true
                                val changes = manager.pendingChanges
                                for (ci in 0 until changes.size) {
                                    if (!(changes[ci] as RecyclerItemChange).ended) {
                                        canDispatch = false
                                        break
                                    }
                                }
                                if (canDispatch) {
                                    manager.callback.onSwiped(vh, swipeDir)
                                    return
                                }
                            }
                            manager.recyclerView!!.post(this)
                        }
                    }
                }
            }
        }
    }

    override fun toString(): String {
        // Only kind 0 gets a descriptive string, which names its callback; every other kind uses
        // the default.
        return if (c != 0) {
            super.toString()
        } else {
            val h = ToStringBuilder(u_2::class.java.simpleName)
            val smartHashCode = SearchFormFragmentHelper(4, false)
            (h.tail as SearchFormFragmentHelper).next = smartHashCode
            h.tail = smartHashCode
            smartHashCode.value = e as FutureCallback<*>
            h.toString()
        }
    }
}
