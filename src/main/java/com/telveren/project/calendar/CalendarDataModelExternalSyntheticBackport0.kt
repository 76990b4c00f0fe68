/*
 * Declares an empty class with no members or behaviour.
 */
package com.telveren.project.calendar

class CalendarDataModelExternalSyntheticBackport0 {
}
