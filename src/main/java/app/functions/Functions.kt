package app.functions

// The callback that receives an activity result.
typealias ResultListener = (Any?) -> Unit

interface BinaryFunction<P1, P2, R> {
    operator fun invoke(p1: P1, p2: P2): R
}
