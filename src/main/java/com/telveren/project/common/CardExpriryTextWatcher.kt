package com.telveren.project.common

/**
 * Adds nothing to TelverenTextWatcher; all behaviour is inherited.
 */
class CardExpriryTextWatcher : TelverenTextWatcher() {
}
