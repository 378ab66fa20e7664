/*
 * Same shape as SegmentFactory: invoke builds a SemaphoreSegment from the given id and previous
 * segment, with 0 as the third argument. The companion holds one shared instance that reports
 * arity 2 and the name createSegment.
 */
package app.sync.semaphore

import app.functions.BinaryFunction
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress(
    "NOTHING_TO_INLINE",
    "SENSELESS_COMPARISON",
)
class SegmentFactoryAlt(
    arity: Int,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, owner, name, signature, flags),
    BinaryFunction<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(p1: Long, p2: SemaphoreSegment?): SemaphoreSegment = SemaphoreSegment(
        p1,
        p2,
        0,
    )

    companion object {
        @JvmField
        val instance = SegmentFactoryAlt(
            2,
            SemaphoreKt::class.java,
            "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;",
            1,
        )
    }
}
