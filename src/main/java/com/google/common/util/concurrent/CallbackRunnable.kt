/*
 * Packs many small posted actions into one Runnable class. A constructor fixes kind and two
 * untyped operands, and run casts them to the types that kind expects, so a mismatched pairing
 * fails only when run executes. The kinds deliver a future's outcome to a FutureCallback, hand a
 * typeface or a value to a callback, drain a dispatcher's queue, unregister lifecycle callbacks,
 * update biometric text or state, apply a recycler list change, and poll until item animations
 * settle before reporting a swipe. Only kind 3 changes second between runs, and only kind 10 reads
 * swipeDir.
 */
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
 * Runnable whose action is chosen by kind; first and second are the operands for that kind, and their types
 * differ per kind.
 */
class CallbackRunnable : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val first: Any?
    @JvmField
    var second: Any?
    // Kind 10's swipe direction, handed to the swipe callback.
    private var swipeDir = 0

    constructor(kind: Int, first: Any?, second: Any?, isSafe: Boolean) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Takes second before kind, unlike the other general constructor; callers must match this order.
     */
    constructor(second: Any?, kind: Int, first: Any?) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    // Kind 10
    constructor(
        scroller: EdgeScroller,
        change: RecyclerItemChange,
        flags: Int
    ) {
        // Kind 10 has no branch of its own and is handled by the else case in run.
        this.kind = 10
        this.first = scroller
        this.second = change
        this.swipeDir = flags
    }

    // Kind 7
    constructor(fragment: m_2, code: Int, errString: CharSequence?) {
        this.kind = 7
        this.first = fragment
        // run for kind 7 casts second to a non-null CharSequence, so errString must not be null by
        // the time it runs.
        this.second = errString
    }

    override fun run() {
        when (kind) {
            // Failure is checked first through the fast path, so a failed future reports without
            // going through getResult.
            0 -> {
                // future, callback
                val future = second as z_2
                @Suppress("UNCHECKED_CAST")
                val callback = first as FutureCallback<Any?>
                if (future is FailureAccess) {
                    val thrown = future.tryInternalFastPathGetFailure()
                    if (thrown != null) {
                        callback.onFailure(thrown)
                        return
                    }
                }
                val result = try {
                    // ExecutionException is unwrapped to its cause, so the callback sees the
                    // task's own exception. Runtime exceptions and errors are passed on unchanged,
                    // and any other Throwable propagates out of run.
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
                val holder = second as FontRequestHolder
                // A null callback makes the delivery a no-op.
                val cb = holder.callback as FontRequestCallback?
                cb?.onTypefaceReady(first as Typeface)
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val consumer = second as Consumer2<Any?>
                consumer.accept(first)
            }
            3 -> {
                // Run queued tasks, handing the worker back to the dispatcher after 16 in a row
                val dispatcher = first as BoundedDispatcher
                try {
                    // Counts the tasks run since this worker started. It is never reset, because
                    // the worker returns right after handing itself back.
                    var dispatchNext = 0
                    while (true) {
                        // A task that throws is passed to the handler and the loop goes on, so one
                        // failure does not stop the queue.
                        try {
                            (second as Runnable).run()
                        } catch (t: Throwable) {
                            CoroutineLauncher.handleException(EmptyContext.INSTANCE, t)
                        }
                        // An empty queue ends this worker; second keeps the next task so a
                        // re-dispatched run resumes with it.
                        val nextTask = dispatcher.pollTask() ?: return
                        second = nextTask
                        // The counter is checked after the next task is stored. After the 16th
                        // task, the 17th is handed back to the dispatcher if it needs dispatch, so
                        // other work can use the thread.
                        if (++dispatchNext >= 16 && DispatchHelpers.needsDispatch(dispatcher.dispatcher, dispatcher)) {
                            // Re-dispatching this same runnable resumes with the task already
                            // stored in second, so no task is skipped. workerCount is not touched
                            // on this path.
                            DispatchHelpers.dispatch(dispatcher.dispatcher, dispatcher, this)
                            return
                        }
                    }
                } catch (t: Throwable) {
                    // Only a Throwable escaping the loop lowers workerCount. It does so under the
                    // dispatcher's lock and then rethrows.
                    synchronized(dispatcher.lock) {
                        BoundedDispatcher.workerCount.decrementAndGet(dispatcher)
                    }
                    throw t
                }
            }
            4 -> {
                val holder = second as b_2
                holder.a = first
            }
            5 -> {
                val callback = first as b_2
                val app = second as Application
                // Unregistering has an effect only if second is the Application the callback was
                // registered on.
                app.unregisterActivityLifecycleCallbacks(callback)
            }
            6 -> {
                try {
                    val fallback = c_2.d
                    if (fallback != null) {
                        // d is tried first and e only when d is null. Both receive second, then
                        // first, then false.
                        fallback.invoke(second, first, false, "AppCompat recreation")
                    } else {
                        c_2.e.invoke(second, first, false)
                    }
                } catch (ex: RuntimeException) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; subclasses and other messages are swallowed.
                    if (ex.javaClass == RuntimeException::class.java && ex.message?.startsWith("Unable to stop") == true) {
                        throw ex
                    }
                } catch (t: Throwable) {
                    // Other failures are logged and swallowed, so the code that posted this task
                    // carries on.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t)
                }
            }
            7 -> {
                val fragment = first as m_2
                val viewModel = fragment.Z
                // Created lazily so the first update always has a target.
                if (viewModel.c == null) {
                    viewModel.c = BiometricInfoHost()
                }
                val nonNullVm = viewModel.c!!
                nonNullVm.updateText(second as CharSequence)
            }
            8 -> {
                val fragment = first as m_2
                val viewModel = fragment.Z
                if (viewModel.c == null) {
                    viewModel.c = BiometricInfoHost()
                }
                // Same lazy creation as kind 7, so whichever of the two kinds runs first creates
                // the host.
                val nonNullVm = viewModel.c!!
                nonNullVm.updateState(second as BiometricAuthState)
            }
            9 -> {
                val task = first as RecyclerViewChangeTask
                val viewModel = task.holder
                // A task whose generation no longer matches the holder is stale and is dropped
                // without touching the list.
                if (viewModel.generation == task.generation) {
                    viewModel.items = task.newItems
                    // The read-only view is rebuilt because items was replaced, and it is ready
                    // before the callback and notify run.
                    viewModel.readOnlyList = Collections.unmodifiableList(viewModel.items)
                    // let runs even when second is null, and the cast then throws, so kind 9
                    // requires a callback in second.
                    second.let {
                        val callback = it as RecyclerItemCallback
                        callback.onListChanged(viewModel.updateTarget)
                    }
                    // notifyListChanged runs only after onListChanged has been called with the new
                    // items in place.
                    viewModel.notifyListChanged()
                }
            }
            else -> {
                val manager = first as EdgeScroller
                if (manager.recyclerView != null && manager.recyclerView!!.u) {
                    val change = second as RecyclerItemChange
                    // Polling stops for a cancelled change or when the position is -1; nothing is
                    // reposted then.
                    if (!change.cancelled) {
                        val vh = change.viewHolder
                        // A view holder with no owner RecyclerView counts as -1, which ends the
                        // polling.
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
                                    // The swipe is reported once, with the direction given at
                                    // construction. The polling then ends.
                                    manager.callback.onSwiped(vh, swipeDir)
                                    return
                                }
                            }
                            // Reposting the same instance keeps the change and swipeDir, so each
                            // check waits one turn of the message queue.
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
        return if (kind != 0) {
            super.toString()
        } else {
            val builder = ToStringBuilder(CallbackRunnable::class.java.simpleName)
            // The new node is linked after the builder's current tail and becomes the tail. It
            // then carries the callback as its value, so the builder's output includes it.
            val valueHolder = SearchFormFragmentHelper(4, false)
            (builder.tail as SearchFormFragmentHelper).next = valueHolder
            builder.tail = valueHolder
            valueHolder.value = first as FutureCallback<*>
            builder.toString()
        }
    }
}
