package com.telveren.project.koin

import com.telveren.project.constants.AppConstants
import com.telveren.project.network.TelverenApi
import com.telveren.project.repository.AuthRepository
import com.telveren.project.repository.DashBoardRepository
import com.telveren.project.repository.FileUploadRepositoryImpl
import com.telveren.project.repository.MultiUserRepository
import com.telveren.project.repository.UserLocationRepository
import com.telveren.project.ui.orderflow.repository.LocationRepository
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend's address; the system property "telveren.base_url" points a run or a test elsewhere.
 */
fun baseUrl(): String = System.getProperty("telveren.base_url") ?: "https://api.vendor.example/live/public/"

/**
 * The outside services' addresses, each ending in "/"; the system property "telveren.location_url"
 * points all of them at one server (their paths differ), as "telveren.base_url" does for the backend.
 */
private fun outsideUrl(defaultUrl: String): String = System.getProperty("telveren.location_url") ?: defaultUrl

/** what3words: v3/grid-section, v3/convert-to-3wa, v3/autosuggest. */
fun what3WordsUrl(): String = outsideUrl("https://api.what3words.com/")

/** UK address look-up: v1/autocomplete/addresses and v1/udprn/{udprn}. */
fun addressUrl(): String = outsideUrl("https://api.ideal-postcodes.co.uk/")

/** German address autocomplete: v1/geocode/autocomplete. */
fun germanAddressUrl(): String = outsideUrl("https://api.geoapify.com/")

/** Google Directions: maps/api/directions/json. */
fun directionsUrl(): String = outsideUrl("https://maps.googleapis.com/")

/**
 * The key sent to the outside services; the code holds none, so it is set by the system property
 * "telveren.location_key" (empty when unset).
 */
fun locationKey(): String = System.getProperty("telveren.location_key") ?: ""

val networkModule = module {
    single {
        val preference = get<TelverenPreference>()
        OkHttpClient.Builder().addInterceptor { chain ->
            val token = preference.getString("AUTH_TOKEN")
            val request = chain.request().newBuilder()
            if (token.isNotEmpty()) request.header(AppConstants.TOKEN, token)
            chain.proceed(request.build())
        }.build()
    }
    single {
        Retrofit.Builder().baseUrl(baseUrl()).client(get())
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(TelverenApi::class.java)
    }
}

/**
 * Factories: BaseRepository.onClear ends a repository's job, so view models never share one.
 */
val repositoryModule = module {
    factory { AuthRepository(get(), get()) }
    factory { DashBoardRepository(get(), get()) }
    factory { UserLocationRepository(get(), get()) }
    factory { MultiUserRepository(get(), get()) }
    factory { LocationRepository(get(), get()) }
    factory { FileUploadRepositoryImpl(get(), get()) }
}
