package app.sync

import app.segment.Continuation

interface Suspendable {
    fun completeResume(continuation: Continuation<*>, index: Int)
}
