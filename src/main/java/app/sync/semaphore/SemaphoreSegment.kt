/*
 * The segment type of a semaphore's segment list; it adds no state.
 */
package app.sync.semaphore

import app.segment.Segment

class SemaphoreSegment(id: Long, prev: SemaphoreSegment?, pointers: Int) : Segment<SemaphoreSegment>(id, prev, pointers)
