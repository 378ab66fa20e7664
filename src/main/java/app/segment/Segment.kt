package app.segment

/** A segment of a segment list: its [id] and a link to the segment before it. */
abstract class Segment<S : Segment<S>>(@JvmField val id: Long, prev: S?, pointers: Int) {
    @Volatile
    @JvmField
    var prev: S? = prev

    @Volatile
    @JvmField
    var pointers: Int = pointers
}
