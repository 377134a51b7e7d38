/*
 * Retrofit declarations for the station directory. Each method returns a Call that the caller must
 * execute or enqueue. The three list endpoints provide country codes, tags and languages. The
 * three station endpoints take one of those values as an exact match in the path. Every method
 * passes hidebroken through as a string query value.
 */
package com.bridetor.radio.remote

import com.bridetor.radio.remote.model.Country
import com.bridetor.radio.remote.model.Genre
import com.bridetor.radio.remote.model.Language
import com.bridetor.radio.remote.model.RadioStation
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The radio directory's JSON API, relative to https://<host>/json/.
 */
interface RadioService {

    @GET("countrycodes")
    fun getCountryCodes(@Query("hidebroken") hideBroken: String): Call<List<Country>>

    /**
     * order and reverse are sent as given, so the caller chooses the sort field and direction.
     */
    @GET("tags")
    fun getTags(
        @Query("order") order: String,
        @Query("reverse") reverse: String,
        @Query("hidebroken") hideBroken: String
    ): Call<List<Genre>>

    @GET("languages")
    fun getLanguages(@Query("hidebroken") hideBroken: String): Call<List<Language>>

    /**
     * code is the value that Country reads from the "name" field of countrycodes.
     */
    @GET("stations/bycountrycodeexact/{code}")
    fun getRadioStationsByCountryCode(@Path("code") code: String, @Query("hidebroken") hideBroken: String): Call<List<RadioStation>>

    @GET("stations/bytagexact/{tag}")
    fun getRadioStationsByTag(@Path("tag") tag: String, @Query("hidebroken") hideBroken: String): Call<List<RadioStation>>

    @GET("stations/bylanguageexact/{language}")
    fun getRadioStationsByLanguage(@Path("language") language: String, @Query("hidebroken") hideBroken: String): Call<List<RadioStation>>
}
