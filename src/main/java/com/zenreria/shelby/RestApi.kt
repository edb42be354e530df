/*
 * Declares a Retrofit service that fetches a raw response body from a full URL given per call. It
 * builds that service on an OkHttp client that can send every request to a server named by a
 * system property.
 */
package com.zenreria.shelby

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

interface RestApi {
    @GET
    fun downloadFileWithDynamicUrlSync(@Url url: String): Call<ResponseBody>

    companion object {
        fun create(): RestApi {
            val client = OkHttpClient.Builder()
            // The setting mods.server (e.g. http://127.0.0.1:8000/) sends each request to that server, path kept.
            System.getProperty("mods.server")?.let(HttpUrl::get)?.let { server ->
                client.addInterceptor { chain ->
                    val request = chain.request()
                    // Only the encoded path is carried over, so a query string is dropped along
                    // with the original host.
                    chain.proceed(request.newBuilder().url(server.resolve(request.url().encodedPath())!!).build())
                }
            }
            // Retrofit requires a base URL even though every call passes its own full URL.
            return Retrofit.Builder().baseUrl("https://mods.example/").client(client.build()).build()
                .create(RestApi::class.java)
        }
    }
}
