/*
 * Holds one day in milliseconds, 86,400,000, computed once through TimeUnit.
 */
package com.telveren.project.constants

import java.util.concurrent.TimeUnit

object DateConstants {
    val PER_DAY_MILLI = TimeUnit.DAYS.toMillis(1)
}
