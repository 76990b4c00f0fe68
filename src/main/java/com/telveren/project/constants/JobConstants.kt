/*
 * Holds one key, "job_data", unlike the "COLLECT_DATA" value of AppConstants.JOB_DATA.
 */
package com.telveren.project.constants

object JobConstants {
    const val JOB_DATA = "job_data"
}
