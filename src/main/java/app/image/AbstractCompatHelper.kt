/*
 * Holds an abstract base plus a companion of static helpers. Subclasses supply the insert SQL and
 * the argument binding, and insertAndGetId runs them in that order on a connection to return the
 * new row id; the other abstract hooks are left entirely to subclasses. The companion's helpers
 * share no state with the class. They cover stream reading, theme attribute lookup, tooltips below
 * API 26, biometric crypto object conversion, suppressed exceptions, range checks, progression
 * ends and API-dependent code checks.
 */
package app.image

import android.content.Context
import android.graphics.Typeface
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.security.identity.IdentityCredential
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import app.biometric.ViewModelProviderStore
import app.collections.Buffer
import app.collections.Queue
import app.concurrent.FutureListener
import app.concurrent.ResolvableFuture
import app.concurrent.Waiter
import app.controllers.SQLiteConnection
import app.controllers.SQLiteStatement
import app.crypto.CryptoObjectCompat
import app.crypto.IdentityCryptoObjects
import app.db.DbUtils
import app.dialog.Store
import app.platform.SdkVersionHolder
import app.reflect.SuppressedMethodCache
import app.security.Continuation
import app.security.CoroutineContinuation
import app.ui2.Painter
import app.widget.TooltipApi26
import app.widget.TooltipHandler
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.Signature
import java.util.Collections
import javax.crypto.Cipher
import javax.crypto.Mac
import kotlin.math.max

abstract class AbstractCompatHelper {

    abstract fun getInsertSql(): String

    abstract fun bindArguments(statement: SQLiteStatement, entity: Any?)

    /**
     * Returns -1 for a null entity or when the insert changed no rows. Otherwise it reads
     * last_insert_rowid() on the same connection, so that query must follow the insert with
     * nothing in between. Each statement is closed by use, including on the early return inside
     * the second block.
     */
    open fun insertAndGetId(connection: SQLiteConnection, entity: Any?): Long {
        if (entity == null) return -1L
        connection.prepare(getInsertSql()).use { stmt ->
            bindArguments(stmt, entity)
            stmt.step()
        }
        if (DbUtils.changedRows(connection) != 0) {
            connection.prepare("SELECT last_insert_rowid()").use { stmt ->
                stmt.step()
                return stmt.getLong(0)
            }
        }
        return -1L
    }

    /**
     * Each of the three cas methods takes an expected and a replacement value for one field of the
     * future and reports the outcome as a Boolean; what counts as success is up to the subclass.
     */
    abstract fun casListeners(future: ResolvableFuture, expect: FutureListener?, update: FutureListener?): Boolean

    abstract fun casValue(future: ResolvableFuture, expect: Any?, update: Any?): Boolean

    abstract fun casWaiters(future: ResolvableFuture, expect: Waiter?, update: Waiter?): Boolean

    abstract fun setPosition(painter: Painter, x: Float, y: Float)

    abstract fun onTypefaceFailed(reason: Int)

    abstract fun onTypefaceLoaded(typeface: Typeface, immediate: Boolean)

    abstract fun putNext(waiter: Waiter, next: Waiter?)

    abstract fun putThread(waiter: Waiter, thread: Thread?)

    companion object {

        @Throws(IOException::class)
        inline fun InputStream.readAllBytes(): ByteArray {
            // The initial capacity is the larger of the default buffer size and available(), so a
            // stream reporting 20000 available bytes starts with 20000. The loop stops only when
            // read returns -1, and the stream is not closed here.
            val buf = ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, available()))
            val data = ByteArray(DEFAULT_BUFFER_SIZE)
            var nRead: Int
            while (read(data).also { nRead = it } >= 0) {
                buf.write(data, 0, nRead)
            }
            return buf.toByteArray()
        }

        fun Context.resolveThemeAttribute(@AttrRes resId: Int): TypedValue? {
            val typedValue = TypedValue()
            // Passing true follows attribute references to their final value; null means the theme
            // has no value for the attribute.
            val resolved = theme.resolveAttribute(resId, typedValue, true)
            return if (resolved) typedValue else null
        }

        fun Context.getThemeBoolean(@AttrRes resId: Int, defaultValue: Boolean): Boolean {
            val typedValue = resolveThemeAttribute(resId)
            // Only a value typed as a boolean counts, and any non-zero data means true; a missing
            // attribute or one of another type yields defaultValue.
            return if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
                typedValue.data != 0
            } else {
                defaultValue
            }
        }

        fun requireThemeAttribute(
                context: Context,
                @AttrRes resId: Int,
                checkedComponentName: String): TypedValue {
            // The message uses the attribute's resource name, so resId must be a real resource id,
            // or getResourceName will throw instead.
            return context.resolveThemeAttribute(resId)
                    ?: throw IllegalArgumentException(
                            "$checkedComponentName requires a value for the ${context.resources.getResourceName(resId)} attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).")
        }

        fun setOf(vararg elements: Any?): Set<Any?> {
            // Zero or one element gets a dedicated immutable set. More elements go through toSet,
            // which keeps first-seen order and drops duplicates, so (a, b, a) gives {a, b}.
            return when (elements.size) {
                0 -> emptySet()
                1 -> Collections.singleton(elements[0])
                else -> elements.toSet()
            }
        }

        fun setTooltipText(view: View, tooltipText: CharSequence?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipApi26.setTooltipText(view, tooltipText)
            } else {
                // Below API 26 an active tooltip anchored to this view is dismissed first, so old
                // text never stays visible after a change.
                val active = TooltipHandler.active
                if (active != null && active.anchor === view) {
                    TooltipHandler.setActive(null)
                }

                // Empty or null text also hides a pending tooltip for this view and removes the
                // long-click and hover listeners, making the view not long-clickable.
                if (TextUtils.isEmpty(tooltipText)) {
                    val pending = TooltipHandler.pending
                    if (pending != null && pending.anchor === view) {
                        pending.hide()
                    }
                    view.setOnLongClickListener(null)
                    view.isLongClickable = false
                    view.setOnHoverListener(null)
                } else {
                    TooltipHandler(view, tooltipText)
                }
            }
        }

        @Suppress("NOTHING_TO_INLINE")
        inline fun Result<*>.throwFailure() {
            // A successful Result does nothing; a failed one rethrows its stored exception
            // unchanged.
            exceptionOrNull()?.let { throw it }
        }

        @Suppress("NOTHING_TO_INLINE")
        inline fun ViewModelProviderStore?.toCryptoObject(): BiometricPrompt.CryptoObject? {
            // The first non-null object wins in the order cipher, signature, mac, then identity
            // credential, which is checked only on API 30 and up; if none is set, the result is
            // null.
            if (this == null) return null
            (this.cipher as Cipher?)?.let { return CryptoObjectCompat.fromCipher(it) }
            (this.signature as Signature?)?.let { return CryptoObjectCompat.fromSignature(it) }
            (this.mac as Mac?)?.let { return CryptoObjectCompat.fromMac(it) }
            if (Build.VERSION.SDK_INT >= 30) {
                (this.identityCredential as IdentityCredential?)?.let { return IdentityCryptoObjects.fromIdentityCredential(it) }
            }
            return null
        }

        fun Throwable.addSuppressedCompat(e: Throwable) {
            // Throwable.addSuppressed rejects self-suppression, so the same throwable is ignored
            // here.
            if (this === e) return

            // An unknown SDK level takes the addSuppressed path; below 19, nothing is recorded if
            // the cached reflective method is null.
            val apiLevel = SdkVersionHolder.sdkVersion
            if (apiLevel != null && apiLevel < 19) {
                // Reflection fallback for API < 19
                SuppressedMethodCache.method?.invoke(this, e)
            } else {
                addSuppressed(e)
            }
        }

        inline fun Buffer.emptyIfUnusedBuffer(): Buffer {
            // Compaction runs before the size check, and the buffer is marked shared whether or
            // not it is the one returned.
            compact()
            shared = true
            return if (size > 0) this else Buffer.EMPTY
        }

        inline fun Queue.emptyIfUnusedQueue(): Queue {
            val s = segment
            // The segment is pruned before its size is read, so a queue emptied by pruning yields
            // Queue.EMPTY.
            s.prune()
            return if (s.size > 0) this else Queue.EMPTY
        }

        fun checkRangeBounds(fromIndex: Int, toIndex: Int, size: Int) {
            // Bounds are checked before order, so (-1, 3, 10) throws IndexOutOfBoundsException and
            // (5, 3, 10) throws IllegalArgumentException; an empty range such as (4, 4, 10)
            // passes.
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        inline fun AutoCloseable?.closeSafely(cause: Throwable?) {
            if (this != null) {
                try {
                    this.close()
                } catch (closeException: Throwable) {
                    // With no cause, the close failure propagates; otherwise it is attached to
                    // cause as suppressed so the original error stays primary.
                    when {
                        cause == null -> throw closeException
                        else -> cause.addSuppressedCompat(closeException)
                    }
                }
            }
        }

        fun Comparable<Any?>?.compareNullable(other: Comparable<Any?>?): Int {
            if (this === other) return 0 // null === null
            if (this == null) return -1 // null is less than non-null
            if (other == null) return 1 // non-null is greater than null
            return this.compareTo(other)
        }

        @Suppress("NOTHING_TO_INLINE")
        inline fun Throwable.wrapFailure(): Result<Nothing> {
            return Result.failure(this)
        }

        @Suppress("NOTHING_TO_INLINE")
        inline fun newBuffer(): Buffer {
            return Buffer(10)
        }

        @Suppress("NOTHING_TO_INLINE")
        suspend inline fun Store.awaitResult(displayName: String): Unit {
            query(displayName) { }
        }

        // Last element of the progression from first towards last with the given step
        fun coerceEndForStep(first: Int, last: Int, step: Int): Int {
            // mod is always non-negative for a positive divisor, so negative bounds work. For
            // first 0, last 10 and step 3, (1 - 0) mod 3 = 1 gives 9 (0, 3, 6, 9). For first -5,
            // last 5 and step 3, (2 - 1) mod 3 = 1 gives 4. For first 10, last 0 and step -3, (1 -
            // 0) mod 3 = 1 gives 1 (10, 7, 4, 1).
            return when {
                step > 0 -> {
                    if (first >= last) return last
                    last - (last.mod(step) - first.mod(step)).mod(step)
                }

                step < 0 -> {
                    if (first <= last) return last
                    last + (first.mod(-step) - last.mod(-step)).mod(-step)
                }

                else -> throw IllegalArgumentException("Step is zero.")
            }
        }

        fun unwrapInterceptor(c: Continuation<*>): Continuation<*> {
            // Any other continuation, or a null result from intercepted(), returns c itself.
            return (c as? CoroutineContinuation)?.intercepted() ?: c
        }

        val Int.isWideFlagSet: Boolean
            get() = this and 0x8000 != 0

        // Whether the flag combination is accepted on the running API level
        fun Int.isIgnorableCode(): Boolean {
            // Four codes are accepted on every API level. 0x8000 is accepted only from API 30,
            // 0x800F on every level except 28 and 29, and any other value is rejected.
            return when (this) {
                0x0000 -> true
                0x000F -> true
                0x00FF -> true
                0x80FF -> true
                0x8000 ->
                        Build.VERSION.SDK_INT >= 30
                0x800F ->
                        !(Build.VERSION.SDK_INT >= 28 &&
                                Build.VERSION.SDK_INT <= 29)
                else -> false
            }
        }

        @Suppress("NOTHING_TO_INLINE")
        inline fun <T> T.singletonListOf(): List<T> {
            return Collections.singletonList(this)
        }
    }
}
