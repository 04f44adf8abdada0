/*
 * Wraps one Ktor HttpClient for the workout backend. Each public call builds a path, an optional
 * query map and JSON text, sends them through execute, then decodes the body with parse. execute
 * attaches the bearer token held by SessionStore. It turns transport failures and non-2xx replies
 * into ApiException with a user-facing Turkish message, and clears the stored session when a
 * request that carried a token gets 401. Coroutine cancellation is rethrown at every catch, so it
 * is never reported as a network or parse error.
 */
package com.pritalio.workout.data

import com.pritalio.workout.BuildConfig
import com.pritalio.workout.shared.AppVersion
import com.pritalio.workout.shared.AuthResponse
import com.pritalio.workout.shared.ErrorResponse
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.HistoryResponse
import com.pritalio.workout.shared.LeaderboardEntry
import com.pritalio.workout.shared.LoginRequest
import com.pritalio.workout.shared.NewSetsRequest
import com.pritalio.workout.shared.Period
import com.pritalio.workout.shared.RegisterRequest
import com.pritalio.workout.shared.SetDto
import com.pritalio.workout.shared.UserStats
import com.pritalio.workout.shared.apiJson

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.encodeToString

import java.time.LocalDate
import java.util.concurrent.CancellationException

/**
 * Backend istemcisi. Bearer token'ı [SessionStore]'dan okur; istek ve
 * yanıtlar [apiJson] ile çözümlenir.
 */
class ApiClient(
    private val session: SessionStore,
    engine: HttpClientEngine = OkHttp.create(),
    baseUrl: String = BuildConfig.API_BASE_URL,
) {
    private val http = HttpClient(engine) {
        // Klasik HTTP istemcisi davranışı: hata kodları exception atmaz,
        // [execute] kendi user-friendly mesajını üretir.
        expectSuccess = false

        // Installs apiJson as the converter, so body<T>() in parse and in the error path decodes
        // with the same settings used to encode requests.
        install(ContentNegotiation) { json(apiJson) }

        // connectTimeoutMillis caps only connection setup at 10 s, while requestTimeoutMillis caps
        // the whole exchange at 20 s; either timeout surfaces in execute as the unreachable-server
        // message.
        install(HttpTimeout) {
            connectTimeoutMillis = 10_000
            requestTimeoutMillis = 20_000
        }
        // Every request path such as "/api/sets" is resolved against baseUrl, so the same calls
        // can hit a different backend when another URL is passed in.
        defaultRequest { url(baseUrl) }
    }

    // --- Kimlik ---

    suspend fun login(username: String, password: String): AuthResponse =
        parse(execute(HttpMethod.Post, "/api/auth/login", apiJson.encodeToString(LoginRequest(username, password))))

    suspend fun register(username: String, password: String, groupCode: String): AuthResponse =
        parse(
            execute(
                HttpMethod.Post,
                "/api/auth/register",
                apiJson.encodeToString(RegisterRequest(username, password, groupCode)),
            )
        )

    /**
     * The reply body is ignored; returning normally means execute saw a 2xx status, and any
     * failure arrives as ApiException.
     */
    suspend fun logout() {
        execute(HttpMethod.Post, "/api/auth/logout")
    }

    // --- Veri ---

    suspend fun stats(userId: Long): UserStats =
        parse(execute(HttpMethod.Get, "/api/users/$userId/stats"))

    /**
     * Null query values are skipped in execute, so sets(7) sends only limit=50 to
     * /api/users/7/sets, while a date adds it in ISO form such as 2024-01-31.
     */
    suspend fun sets(userId: Long, date: LocalDate? = null, limit: Int = 50): List<SetDto> =
        parse(execute(HttpMethod.Get, "/api/users/$userId/sets", query = mapOf("date" to date?.toString(), "limit" to limit)))

    suspend fun history(userId: Long, exercise: Exercise, days: Int): HistoryResponse =
        parse(execute(HttpMethod.Get, "/api/users/$userId/history", query = mapOf("exercise" to exercise.id, "days" to days)))

    suspend fun addSets(exercise: Exercise, date: LocalDate, values: List<Long>): List<SetDto> =
        parse(
            execute(
                HttpMethod.Post,
                "/api/sets",
                apiJson.encodeToString(NewSetsRequest(exercise, date.toString(), values)),
            )
        )

    suspend fun deleteSet(id: Long) {
        execute(HttpMethod.Delete, "/api/sets/$id")
    }

    /**
     * The when is exhaustive over Period, so adding a constant will not compile until it gets its
     * own query value here.
     */
    suspend fun leaderboard(exercise: Exercise, period: Period): List<LeaderboardEntry> {
        val p = when (period) {
            Period.WEEK -> "week"
            Period.MONTH -> "month"
            Period.ALL -> "all"
        }
        return parse(execute(HttpMethod.Get, "/api/leaderboard", query = mapOf("exercise" to exercise.id, "period" to p)))
    }

    /**
     * En son uygulama sürümü. API hatası ya da boş yanıt "yok" demek:
     * güncelleme kontrolü ana akışı bozmaz.
     */
    suspend fun latestAppVersion(): AppVersion? = try {
        // The nullable type argument lets a JSON null body decode to null; any ApiException from
        // execute or parse also becomes null, while cancellation still propagates.
        parse<AppVersion?>(execute(HttpMethod.Get, "/api/app-version"))
    } catch (e: ApiException) {
        null
    }

    // --- İç plomberi ---

    /**
     * İsteği atar ve başarılıysa yanıtı döner. Başarısızlıkları [ApiException]'a
     * çevirir: ağ sorunu, geçersiz oturum (→ token silinir) ve backend'in kendi
     * hata mesajı.
     */
    private suspend fun execute(
        method: HttpMethod,
        path: String,
        jsonBody: String? = null,
        query: Map<String, Any?> = emptyMap(),
    ): HttpResponse {
        // The token is read once before sending, so the 401 check below refers to the token that
        // was actually attached, even if the session changes meanwhile.
        val token = session.token
        val response = try {
            http.request(path) {
                this.method = method
                token?.let { bearerAuth(it) }
                // Query values are added with their toString form; null entries are left out
                // entirely instead of being sent as empty parameters.
                query.forEach { (k, v) -> v?.let { parameter(k, it) } }
                // The body is already encoded JSON text, so TextContent sends it as is with the
                // JSON content type and ContentNegotiation does not serialize it again.
                jsonBody?.let {
                    setBody(TextContent(it, ContentType.Application.Json))
                }
            }
        } catch (e: CancellationException) {
            // Rethrowing cancellation keeps structured concurrency intact; the general catch below
            // would otherwise turn a cancelled request into a misleading connectivity error.
            throw e
        } catch (e: Exception) {
            throw ApiException("Sunucuya ulaşılamadı. İnternet bağlantını kontrol et.")
        }

        if (response.status.isSuccess()) return response

        // Backend'in hata gövdesi [ErrorResponse] olarak çözülür; gövde bir
        // şekilde çözümlenemezse sabit mesajlara düşeriz.
        val serverMessage =
            try { response.body<ErrorResponse>().error } catch (e: CancellationException) { throw e } catch (e: Exception) { null }

        // Only a request that carried a token ends the session; a 401 with no token, such as
        // failed credentials at login, falls through and shows the server's own message.
        if (response.status == HttpStatusCode.Unauthorized && token != null) {
            session.clear()
            throw ApiException("Oturumun sona erdi, tekrar giriş yap")
        }

        throw ApiException(
            serverMessage ?: when (response.status.value) {
                // Fallbacks apply only when the error body gave no message: 429 is rate limiting,
                // any 5xx is a server fault, and other codes show the number, e.g. "Bir hata
                // oluştu (404)".
                429 -> "Çok fazla deneme yaptın, biraz bekle"
                in 500..599 -> "Sunucuda bir sorun var, sonra tekrar dene"
                else -> "Bir hata oluştu (${response.status.value})"
            }
        )
    }

    /**
     * Inline with a reified T so body<T>() gets the concrete type, including nullable and List
     * types, needed to pick a deserializer.
     */
    private suspend inline fun <reified T> parse(response: HttpResponse): T =
        try {
            response.body<T>()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Decode failures, such as a missing field or a wrong shape, become one generic
            // ApiException instead of leaking serialization exceptions.
            throw ApiException("Sunucudan beklenmeyen bir yanıt geldi")
        }
}

/** Hata bir ApiException ise kendi mesajını, değilse genel bir mesaj döndürür. */
fun Throwable.userMessage(): String =
    (this as? ApiException)?.message ?: "Beklenmeyen bir hata oluştu"
