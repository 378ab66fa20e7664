/*
 * Bundles the event store with the work scheduler that TaskHandler uses.
 */
package app.scheduling

class Scheduler(@JvmField val eventStore: EventStore, @JvmField val workScheduler: WorkScheduler)
