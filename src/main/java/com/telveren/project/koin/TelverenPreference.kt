package com.telveren.project.koin

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val prefernceModule = module {
    // One shared instance; androidContext() throws unless startKoin was given a context.
    single { TelverenPreference(androidContext()) }
}
