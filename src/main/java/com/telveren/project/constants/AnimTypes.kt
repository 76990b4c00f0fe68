/*
 * Lists four named animation choices as an enum, NONE first.
 */
package com.telveren.project.constants

enum class AnimTypes {
    NONE,
    FADED_IN_FADE_OUT,
    SLIDE_IN_SLIDE_OUT,
    SLIDE_LEFT_FROM_RIGHT,
}
