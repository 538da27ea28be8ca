package com.almevia.msp.util

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Base URL of the user-ID service, ending in "/". The app sets it before MSPManager.init; it is
 * read once, when the first fetch builds the client.
 */
lateinit var userIdBaseUrl: String

data class UserIdRequest(
  val orgId: Int,
  val appId: Int,
  val ppid: String,
  val advertisingId: String,
  val email: String,
  val prebidAPIKey: String,
)

/** Code 0 means [id] was assigned; any other code comes with a [message]. */
data class UserIdResponse(
  val code: Int,
  val id: Long,
  val message: String?,
)

interface UserIdApi {
  @POST("user-id")
  suspend fun fetchUserId(@Body request: UserIdRequest): UserIdResponse
}

internal fun buildRetrofit(): Retrofit = Retrofit.Builder()
  .baseUrl(userIdBaseUrl)
  .addConverterFactory(GsonConverterFactory.create())
  .build()

internal fun buildApi(): UserIdApi = UserId.retrofit.create(UserIdApi::class.java)
