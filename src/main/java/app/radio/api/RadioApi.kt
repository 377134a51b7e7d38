/*
 * Fetches countries, genres, languages and station lists from a list of interchangeable hosts
 * through Retrofit and hands the parsed lists to caller callbacks. setHosts must be called first;
 * until then every fetch does nothing and its callback never runs. Each fetch picks the current
 * host, reuses or builds a cached service for it and enqueues an asynchronous call. The callback
 * classes share hostIndex: a transport failure advances it so later fetches try another host,
 * while an HTTP error response is only logged.
 */
package app.radio.api

import android.content.Context
import android.util.Log
import com.bridetor.radio.remote.RadioService
import com.bridetor.radio.remote.model.Country
import com.bridetor.radio.remote.model.Genre
import com.bridetor.radio.remote.model.Language
import com.bridetor.radio.remote.model.RadioStation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RadioApi {

    /**
     * Position of the host for the next request; only rotateHost changes it, and each use reduces
     * it modulo the list size again.
     */
    private var hostIndex = 0
    private var hosts: List<String>? = null
    /**
     * One Retrofit service per host name, built on first use and never removed, so rotating back
     * to a host reuses its service.
     */
    private val serviceCache = mutableMapOf<String, RadioService>()

    private fun getService(host: String): RadioService =
        serviceCache.getOrPut(host) {
            Retrofit.Builder()
                .baseUrl("https://$host/json/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RadioService::class.java)
        }

    /**
     * Replaces the list without resetting hostIndex. The list must not be empty, because each
     * fetch takes hostIndex modulo its size; null turns every fetch into a no-op.
     */
    fun setHosts(hosts: List<String>?) {
        this.hosts = hosts
    }

    fun fetchCountries(context: Context, callback: (List<Country>) -> Unit) {
        // The host is hostIndex modulo the list size, e.g. index 4 with 3 hosts picks hosts[1];
        // every fetch below selects the same way.
        hosts?.let { hosts ->
            getService(hosts[hostIndex % hosts.size]).getCountryCodes(true.toString())
                .enqueue(CountryCallback(context, callback))
        }
    }

    fun fetchGenres(context: Context, callback: (List<Genre>) -> Unit) {
        hosts?.let { hosts ->
            getService(hosts[hostIndex % hosts.size]).getTags(
                "stationcount", true.toString(),
                true.toString()
            )
                .enqueue(GenreCallback(callback))
        }
    }

    fun fetchLanguages(context: Context, callback: (List<Language>) -> Unit) {
        hosts?.let { hosts ->
            getService(hosts[hostIndex % hosts.size]).getLanguages(true.toString())
                .enqueue(LanguageCallback(callback))
        }
    }

    fun fetchStationsByCountryCode(countryCode: String, callback: (List<RadioStation>) -> Unit) {
        hosts?.let { hosts ->
            getService(hosts[hostIndex % hosts.size]).getRadioStationsByCountryCode(
                countryCode, true.toString(),
            )
                .enqueue(StationCallback(callback))
        }
    }

    fun fetchStationsByGenre(genre: Genre, callback: (List<RadioStation>) -> Unit) {
        hosts?.let { hosts ->
            getService(hosts[hostIndex % hosts.size]).getRadioStationsByTag(genre.name, true.toString())
                .enqueue(StationCallback(callback))
        }
    }

    fun fetchStationsByLanguage(language: Language, callback: (List<RadioStation>) -> Unit) {
        hosts?.let { hosts ->
            getService(hosts[hostIndex % hosts.size]).getRadioStationsByLanguage(language.name, true.toString())
                .enqueue(StationCallback(callback))
        }
    }

    // Moves on to the next host after a failed request
    private fun rotateHost() {
        // Wraps to the start after the last host, e.g. with 3 hosts index 2 becomes 0; a null list
        // leaves the index unchanged.
        hosts?.let {
            hostIndex = (hostIndex + 1) % it.size
        }
    }


    /**
     * Delivers name-filtered, sorted countries on success; nothing is delivered for a non-2xx
     * response or a null body, and an empty list after a failed call.
     */
    class CountryCallback(
        private val context: Context,
        private val callback: (List<Country>) -> Unit
    ) : Callback<List<Country>> {

        override fun onResponse(
            call: Call<List<Country>>,
            response: Response<List<Country>>
        ) {
            if (response.isSuccessful) {
                response.body()?.let { countries ->
                    val list = countries.toMutableList()
                    applyCountryNames(context, list)
                    countries.forEach {
                        Log.d(
                            "RadioApi",
                            "Country code: ${it.code}, name: ${it.countryName}, count: ${it.stationCount}"
                        )
                    }
                    callback(list)
                }
            } else {
                response.errorBody()?.let {
                    Log.d("RadioApi", it.string())
                }
            }
        }

        /**
         * Switches hosts for later requests and reports an empty list, the same result a server
         * with no countries would give.
         */
        override fun onFailure(call: Call<List<Country>>, t: Throwable) {
            rotateHost()
            callback(emptyList())
        }
    }

    class GenreCallback(
        private val callback: (List<Genre>) -> Unit
    ) : Callback<List<Genre>> {

        override fun onResponse(
            call: Call<List<Genre>>,
            response: Response<List<Genre>>
        ) {
            if (response.isSuccessful) {
                response.body()?.let { data ->
                    callback(data)
                }
            } else {
                response.errorBody()?.let {
                    Log.d("RadioApi", it.string())
                }
            }
        }

        override fun onFailure(call: Call<List<Genre>>, t: Throwable) {
            rotateHost()
            callback(emptyList())
        }
    }

    /**
     * Delivers the list as returned; an error response is only logged, while a failure rotates the
     * host and delivers an empty list.
     */
    class LanguageCallback(
        private val callback: (List<Language>) -> Unit
    ) : Callback<List<Language>> {

        override fun onResponse(
            call: Call<List<Language>>,
            response: Response<List<Language>>
        ) {
            if (response.isSuccessful) {
                response.body()?.let { data ->
                    callback(data)
                }
            } else {
                response.errorBody()?.let {
                    Log.d("RadioApi", it.string())
                }
            }
        }

        override fun onFailure(call: Call<List<Language>>, t: Throwable) {
            rotateHost()
            callback(emptyList())
        }
    }

    /**
     * Logs each station's name, codec, click count and both URLs, then passes the unchanged list
     * on; error and failure handling match the other callbacks.
     */
    class StationCallback(
        private val callback: (List<RadioStation>) -> Unit
    ) : Callback<List<RadioStation>> {

        override fun onResponse(
            call: Call<List<RadioStation>>,
            response: Response<List<RadioStation>>
        ) {
            if (response.isSuccessful) {
                response.body()?.let { data ->
                    data.forEach {
                        Log.d(
                            "RadioApi",
                            "Station name: ${it.name}, codec: ${it.codec}, clickCount: ${it.clickCount}, url: ${it.url}, resolved: ${it.urlResolved}"
                        )
                    }
                    callback(data)
                }
            } else {
                response.errorBody()?.let {
                    Log.d("RadioApi", it.string())
                }
            }
        }

        override fun onFailure(call: Call<List<RadioStation>>, t: Throwable) {
            rotateHost()
            callback(emptyList())
        }
    }


    /**
     * Natural String order, which is case-sensitive, e.g. "Austria" before "Brazil"; compareValues
     * puts a null name first.
     */
    class CountryNameComparator : Comparator<Country> {
        override fun compare(
            o1: Country,
            o2: Country
        ): Int {
            return compareValues(o1.countryName, o2.countryName)
        }
    }

    // Fills in localized country names, drops countries without one and sorts by name
    private fun applyCountryNames(context: Context, countries: MutableList<Country>) {
        // The resource name comes from the code, e.g. code DE looks up string
        // adm_radio_country_code_DE; getIdentifier returns 0 when no such string exists, which
        // leaves an empty name and drops the country.
        for (country in countries) {
            val resourceId = context.resources.getIdentifier(
                "adm_radio_country_code_${country.code}", "string", context.packageName
            )
            country.countryName = if (resourceId != 0) {
                context.getString(resourceId)
            } else {
                ""
            }
        }
        countries.removeAll { it.countryName.isEmpty() }
        if (countries.size > 1) {
            countries.sortWith(CountryNameComparator())
        }
    }
}
