package app.sync.semaphore

import app.segment.Continuation

class SemaphoreSegment(id: Long, prev: SemaphoreSegment?, pointers: Int) : Continuation<SemaphoreSegment>(id, prev, pointers)
