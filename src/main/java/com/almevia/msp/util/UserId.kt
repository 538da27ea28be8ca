/*
 * Keeps a numeric user id in private SharedPreferences and fetches it from a remote API on
 * request. initialize must run first: until then preferences is null, so reads return null and
 * writes are skipped. A fetch with response code 0 is cached and returned; a non-zero code or any
 * exception is logged and yields null.
 */
package com.almevia.msp.util

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

object UserId {

  private const val USER_ID_CACHE_KEY = "cached_user_id"

  private var preferences: SharedPreferences? = null

  fun initialize(context: Context) {
    preferences = context.getSharedPreferences("msp_sdk_userId", Context.MODE_PRIVATE)
  }

  internal val retrofit: Retrofit by lazy { buildRetrofit() }

  internal val api: UserIdApi by lazy { buildApi() }

  suspend fun fetchAndCacheUserId(
    request: UserIdRequest
  ): Long? = withContext(Dispatchers.IO) {
    try {
      val response = api.fetchUserId(request)
      if (response.code == 0) {
        val userId = response.id
        cacheUserId(userId)
        return@withContext userId
      } else {
        Logger.error("Failed to fetch user ID: ${response.code} - ${response.message}")
        return@withContext null
      }
    } catch (e: Exception) {
      Logger.error("Failed to fetch user ID: exception - ${e.message}")
      return@withContext null
    }
  }

  // -1 marks that no user ID has been cached yet.
  fun getCachedUserId(): Long? {
    return preferences?.getLong(USER_ID_CACHE_KEY, -1)?.takeIf { it != -1L }
  }

  internal fun cacheUserId(id: Long) {
    // apply commits to memory at once and writes to disk in the background, so getCachedUserId
    // sees the new id immediately.
    preferences?.edit()?.putLong(USER_ID_CACHE_KEY, id)?.apply()
  }
}
