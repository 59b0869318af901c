package app.discovery

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun DiscoveryViewModel.loadSources() {
    var firstDone = false
    var firstError: String? = null
    var secondDone = false
    var secondError: String? = null

    // coroutineScope returns only after both launches finish, so the flags below are read only
    // once both checks are complete.
    coroutineScope {
        val job1 = launch {
            val (done, error) = checkProxyStatus()
            firstDone = done
            firstError = error
        }
        val job2 = launch {
            val done = Ref.BooleanRef()
            val error = Ref.ObjectRef<String?>()
            ProxyStatusChecker(this@loadSources).check(done, error)
            secondDone = done.element
            secondError = error.element
        }
        job1.join()
        job2.join()
    }

    // When both checks failed, the first check's message is posted unless it is null.
    if (firstDone && secondDone) {
        errorData.postValue(firstError ?: secondError)
    } else if (firstDone) {
        errorData.postValue(firstError)
    } else if (secondDone) {
        errorData.postValue(secondError)
    }
    // Cleared on every path, including when neither check failed.
    torLoadingData.postValue(false)
}
