/*
 * Asked to finish resuming at an index within a segment.
 */
package app.sync

import app.segment.Segment

interface Suspendable {
    fun completeResume(segment: Segment<*>, index: Int)
}
