/*
 * Turns a backend name and attempt number into a JobScheduler job for JobInfoSchedulerService,
 * with both values carried as job extras.
 */
package app.scheduling

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService

/** Puts one JobScheduler job for JobInfoSchedulerService per transport context. */
class WorkScheduler(private val context: Context) {
    fun schedule(backendName: String, attempt: Int) {
        val extras = PersistableBundle()
        extras.putString("backendName", backendName)
        extras.putInt("attemptNumber", attempt)
        // The job id is the name's hashCode. Scheduling the same backend again replaces its
        // earlier job instead of adding a second one.
        val job = JobInfo.Builder(backendName.hashCode(), ComponentName(context, JobInfoSchedulerService::class.java))
            .setExtras(extras)
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
    }
}
