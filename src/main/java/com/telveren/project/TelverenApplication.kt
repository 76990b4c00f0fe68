/*
 * Starts Koin for the whole process with the preference, network, repository and view-model
 * modules, then sets up the card-payment library with a publishable key read from a system
 * property.
 */
package com.telveren.project

import android.app.Application
import com.stripe.android.PaymentConfiguration
import com.telveren.project.koin.networkModule
import com.telveren.project.koin.prefernceModule
import com.telveren.project.koin.repositoryModule
import com.telveren.project.koin.viewModelProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class TelverenApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Clears any Koin context already in the process, because startKoin fails when one is
        // running.
        stopKoin()
        startKoin {
            androidContext(this@TelverenApplication)
            modules(prefernceModule, networkModule, repositoryModule, viewModelProvider)
        }
        // The card payments' publishable key is a setting; it is empty here.
        PaymentConfiguration.init(this, System.getProperty("telveren.stripe_key") ?: "")
    }
}
