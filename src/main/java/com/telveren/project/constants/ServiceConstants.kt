/*
 * Gives fifteen services distinct Int ids in no order; GRAB is 1 but GRAB_PRIMARY is 102, so match
 * ids exactly.
 */
package com.telveren.project.constants

object ServiceConstants {
    const val PLANT_HIRE = 60

    const val CONCRETE = 80

    const val GRAB = 1
    const val GRAB_RECYCLED = 100
    const val GRAB_PRIMARY = 102

    const val Timber = 218
    const val PORTALOO = 43
    const val TIPPER_HIRE = 283
    const val WELFARE_UNIT = 282
    const val BINS = 341

    const val ACCESS_EQUIPMENTS = 284

    const val SKIP = 2

    const val CAGE = 3

    const val AGGREGATES = 29

    const val TRAILER = 602
}
