/*
 * The three states a waiter can be in: empty, resumed or done.
 */
package app.sync

enum class WaiterState { EMPTY, RESUMED, DONE }
