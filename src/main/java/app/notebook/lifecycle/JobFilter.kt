package app.notebook.lifecycle

import kotlinx.coroutines.Job

/** Selects the jobs that are finished ([kind] 25), so a job list drops them. */
class JobFilter(private val kind: Int) : (Job) -> Boolean {
    override fun invoke(job: Job): Boolean = job.isCompleted
}
