/*
 * Robolectric tests for the kinds that TaskHandler and TaskRunnable dispatch on. They cover
 * scheduling jobs for active contexts, reading a ResultProvider, starting a queued request,
 * finishing a job, installing profiles and rethrowing a strict-mode violation. They also cover
 * sending replies and the activity-result, content and view-type handlers, each checked by its
 * outcome on real Android objects.
 */
package app.imaging

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.strictmode.Violation
import androidx.profileinstaller.ProfileInstallerInitializer
import app.handler.TaskHandler
import app.results.ResultProvider
import app.scheduling.EventStore
import app.scheduling.Scheduler
import app.scheduling.WorkScheduler
import com.ai.wardrobe.Reply
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmallJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun executeSchedulesEachActiveContextAndReadsAProvider() {
        // Kind 0 with a Scheduler must put one job per active context, each with attempt number 1.
        TaskHandler(Scheduler(EventStore(listOf("cct", "flg")), WorkScheduler(context)), 0).execute()
        val jobs = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        assertEquals(setOf("cct", "flg"), jobs.map { it.extras.getString("backendName") }.toSet())
        for (job in jobs) {
            assertEquals(1, job.extras.getInt("attemptNumber"))
            assertEquals(JobInfoSchedulerService::class.java.name, job.service.className)
        }

        // Kind 1 returns whatever the provider gives.
        assertEquals(7, TaskHandler(ResultProvider { 7 }, 1).execute())
    }

    @Test
    fun startingARequestDispatchesItFirstAndDropsItsKeyUnlessCancelled() {
        // Runs once with the cancel source clear and once with it set; only the key cleanup
        // differs.
        for (cancelled in listOf(false, true)) {
            val queue = RequestQueue()
            val dispatched = mutableListOf<String>()
            val earlier = Request(null) { dispatched += "earlier" }
            val source = Request.CancelSource().apply { isCancelled = cancelled }
            val request = Request(Request.Key(Request.CancelToken(source), "k")) { dispatched += "new" }
            queue.active += earlier
            queue.pending += request
            queue.keys["k"] = request

            TaskRunnable(0, queue, request).run()

            // The started request is dispatched before the one that was already active.
            assertEquals(listOf("new", "earlier"), dispatched)
            assertEquals(setOf(earlier, request), queue.active)
            assertTrue(queue.pending.isEmpty())
            // Key k is removed when the source is not cancelled and kept when it is.
            assertEquals(cancelled, queue.keys.containsKey("k"))
        }
    }

    @Test
    fun runnableKindsFinishJobsInstallProfilesAndThrowViolations() {
        val service = Robolectric.setupService(JobInfoSchedulerService::class.java)
        // The widest constructor is called by reflection, with 0, false or null for each
        // parameter.
        val constructor = JobParameters::class.java.constructors.maxBy { it.parameterCount }
        val params = constructor.newInstance(*constructor.parameterTypes.map {
            when (it) { Int::class.java -> 0; Boolean::class.java -> false; else -> null }
        }.toTypedArray<Any?>()) as JobParameters
        // Kind 1 must finish the job without asking for a reschedule.
        TaskRunnable(1, service, params).run()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)

        TaskRunnable(2, ProfileInstallerInitializer(), context).run()
        assertEquals(1, ShadowLog.getLogsForTag("ProfileInstaller").size)

        val violation = Violation("fragment reused")
        // Kind 3 must rethrow the same violation and log it once, at error level, under
        // FragmentStrictMode.
        assertEquals(violation, assertThrows(Violation::class.java) { TaskRunnable(3, "MyFragment", violation).run() })
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("FragmentStrictMode").single().type)
    }

    @Test
    fun replyKindsSendTheirValues() {
        val file = File("/tmp/a.png")
        val bytes = byteArrayOf(1, 2)
        // Kinds 4, 5, 6 and 9 reply a file as its absolute path, then a list, a byte array and a
        // double, each as given.
        for ((kind, payload, expected) in listOf(Triple(4, file, file.absolutePath), Triple(5, arrayListOf("a"), listOf("a")),
                Triple(6, bytes, bytes), Triple(9, 3.5, 3.5))) {
            val reply = Reply()
            TaskRunnable(kind, reply, payload).run()
            assertEquals(expected, reply.value)
        }
        // Kind 9 with a null target must not throw.
        TaskRunnable(9, null, 3.5).run()
    }

    @Test
    fun handlersPassActivityResultsContentAndViewTypes() {
        var got: Any? = null
        // Kind 0 with a ResultListener passes the activity result straight to it.
        TaskHandler({ r: Any? -> got = r }, 0).onActivityResult("picked")
        assertEquals("picked", got)

        val view = View(context)
        view.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> got = payload.clip.getItemAt(0).uri; null }
        val uri = Uri.parse("content://images/1")
        val content = InputContentInfoCompat(uri, ClipDescription("gif", arrayOf("image/gif")), null)
        // The view forwards committed content to its receive-content listener. Returning null
        // there consumes it, and onCommitContent reports true.
        assertTrue(TaskHandler(view, 0).onCommitContent(content, 0, null))
        assertEquals(uri, got)

        val textViews = TaskHandler(arrayOf<Class<*>>(TextView::class.java), 0)
        // Kind 0 with a class array reports whether a view is an instance of a listed class: a
        // TextView matches, a plain View does not.
        assertTrue(textViews.run(TextView(context)))
        assertFalse(textViews.run(view))
    }
}
