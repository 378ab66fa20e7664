package app.concurrent

/** A waiter's state while a clause is still being registered. */
class PendingWaiter<C, T, R>
