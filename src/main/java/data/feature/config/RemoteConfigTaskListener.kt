/*
 * Passes a finished Play Services Task to a suspended coroutine: an exception resumes it with that
 * exception, cancellation cancels it, and otherwise it resumes with the result.
 */
package data.feature.config

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class RemoteConfigTaskListener<TResult>(
        private val continuation: CancellableContinuation<TResult?>,
        private val task: Task<TResult>
) : OnCompleteListener<TResult> {
    override fun onComplete(it: Task<TResult>) {
        // Reads the task from the constructor rather than the callback argument, and checks the
        // exception first so a failed task never reaches result.
        task.exception?.let {
            continuation.resumeWithException(it)
        } ?: run {
            when {
                task.isCanceled -> continuation.cancel(null)
                else -> continuation.resume(task.result)
            }
        }
    }
}
