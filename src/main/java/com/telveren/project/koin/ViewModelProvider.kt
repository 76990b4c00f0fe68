/*
 * Tells Koin how to build each screen's view model from repositories and the shared preference
 * store. All entries are factories, so every injection gets a new view model, and each get call
 * must find a matching definition in a loaded module or creation fails.
 */
package com.telveren.project.koin

import android.content.Context
import com.telveren.project.repository.AuthRepository
import com.telveren.project.repository.DashBoardRepository
import com.telveren.project.repository.FileUploadRepositoryImpl
import com.telveren.project.repository.MultiUserRepository
import com.telveren.project.repository.UserLocationRepository
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.ui.orderflow.repository.LocationRepository
import com.telveren.project.ui.orderflow.viewmodels.ChatViewModel
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.orderflow.viewmodels.LocationViewModel
import com.telveren.project.ui.track.TrackDriverViewModel
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import org.koin.dsl.module

val viewModelProvider = module {
    factory { LoginViewModel(get<AuthRepository>(), get<TelverenPreference>()) }
    // The upload repository is requested by its concrete class, so it must be registered under
    // that exact type.
    factory { DashBoardViewModel(get<DashBoardRepository>(), get<FileUploadRepositoryImpl>(), get<TelverenPreference>()) }
    factory { JobFlowViewModel(get<UserLocationRepository>(), get<FileUploadRepositoryImpl>(), get<TelverenPreference>()) }
    // This view model needs a Context definition in the graph instead of the preference store.
    factory { LocationViewModel(get<Context>(), get<LocationRepository>()) }
    factory { ChatViewModel(get<UserLocationRepository>(), get<TelverenPreference>()) }
    factory { CorporateViewModel(get<MultiUserRepository>(), get<TelverenPreference>()) }
    factory { TrackDriverViewModel(get<DashBoardRepository>(), get<TelverenPreference>()) }
}
