package com.zalnelia.bluestack.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implementation of a class for scheduling coroutine tasks. This class allows scheduling
 * single or repeating tasks with specified delays and intervals.
 */
class TaskScheduler {
    /**
     * Only the most recently scheduled job is held, so cancel() acts on that one alone.
     */
    private var job: Job? = null

    /**
     * Schedules a task to run after a specified delay.
     *
     * @param delayMillis The delay time in milliseconds before the task runs.
     * @param task The task to run after the delay is met.
     */
    fun schedule(delayMillis: Long, task: Task) {
        // Each call builds its own scope on Dispatchers.Default, so the task runs on a background
        // thread rather than the caller's.
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(delayMillis)
            task.run()
        }
    }

    /**
     * Schedules a repeating task to run after a specified delay and at a specified interval.
     *
     * @param delayMillis The delay time in milliseconds before the task first runs.
     * @param intervalMillis The interval time in milliseconds before the task runs again.
     * @param task The task to run after each interval is met.
     */
    fun scheduleRepeating(delayMillis: Long, intervalMillis: Long, task: Task) {
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(delayMillis)
            // This loops until the job is cancelled. Each interval starts after run() returns, so
            // a slow task stretches the period. For example, a 300 ms task with a 1000 ms interval
            // repeats about every 1300 ms. An exception thrown by the task ends the loop.
            while (true) {
                task.run()
                delay(intervalMillis)
            }
        }
    }

    /**
     * Cancels the currently scheduled task, if any. This is useful to stop repeating tasks
     * or tasks that have not yet run due to delays. If a task is currently running, it will
     * be cancelled. Consider this and the task's results before using this method.
     */
    fun cancel() {
        val theJob = job
        val job = this.job
        // Cancellation is cooperative. A run() already in progress finishes, but any pending delay
        // and all later runs are stopped.
        if (theJob != null && theJob.isActive) {
            if (job != null) {
                job.cancel()
            }
        }
    }

    /**
     * Defines a runner for a task. This interface must be implemented by the task runner
     * in order to run the actual tasks a [TaskScheduler] may run. See [run] for more details.
     */
    fun interface Task {
        /**
         * Runs the task. This method must be implemented by the task runner and is the actual
         * execution of the task that the [TaskScheduler] will run in a non-blocking manner
         * using coroutines.
         */
        fun run()
    }

    companion object {
        /**
         * Creates a new [TaskScheduler] instance for scheduling tasks.
         */
        @JvmStatic
        fun create(): TaskScheduler {
            return TaskScheduler()
        }

        /**
         * Launches a task in a coroutine to run after a specified delay. Useful
         * for running a task after a delay without creating a new [TaskScheduler]
         * instance; the returned [Job] can be used to cancel it.
         *
         * @param delayMillis The delay time in milliseconds before the task runs.
         * @param task The task to run after the delay is met.
         */
        fun launchDelayed(delayMillis: Long, task: Task): Job {
            // No scheduler keeps this Job, so only the returned reference can cancel it.
            return CoroutineScope(Dispatchers.Default).launch {
                delay(delayMillis)
                task.run()
            }
        }
    }
}
