// STUB: a small working replacement for the app's REST backend, which this project does not hold.
// It serves the routes ApiClient calls (../shared/JOBS.md), keeps its data in memory, computes every
// answer from what it was sent, and reads group codes and the latest app version from
// stubs/backend.properties. Tests and the start command run it in-process on 127.0.0.1.
package com.pritalio.workout.stub

import com.pritalio.workout.shared.AppVersion
import com.pritalio.workout.shared.AuthResponse
import com.pritalio.workout.shared.DayTotal
import com.pritalio.workout.shared.ErrorResponse
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.ExerciseSummary
import com.pritalio.workout.shared.HistoryResponse
import com.pritalio.workout.shared.LeaderboardEntry
import com.pritalio.workout.shared.LoginRequest
import com.pritalio.workout.shared.NewSetsRequest
import com.pritalio.workout.shared.Period
import com.pritalio.workout.shared.RegisterRequest
import com.pritalio.workout.shared.SetDto
import com.pritalio.workout.shared.UserDto
import com.pritalio.workout.shared.UserStats
import com.pritalio.workout.shared.apiJson
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.time.temporal.TemporalAdjusters
import java.util.Properties
import java.util.UUID

/**
 * Each route reads its request and hands its body to answer, which runs it while holding this
 * object's lock, so the account, token and set lists change one call at a time. A thrown Fail
 * becomes an ErrorResponse with its status, and a Unit result becomes 204 No Content. me looks up
 * the bearer token in tokens. signIn adds a new random UUID to tokens on every login or
 * registration, and logout removes that one token. member also requires the named user to be in
 * the caller's group. Stats, streak, history and leaderboard all read through setsOf, so a deleted
 * set drops out of every figure at once.
 */
class StubBackend(private val settings: Properties = load(File("stubs/backend.properties"))) {
    private class Account(val user: UserDto, val password: String, val group: String)
    private class StoredSet(val owner: Long, val dto: SetDto)
    private class Fail(val status: HttpStatusCode, message: String) : Exception(message)

    private val groups = settings.getProperty("groups").split(',').map { it.trim() }.toSet()
    private val accounts = mutableListOf<Account>()
    private val tokens = mutableMapOf<String, Account>()
    private val sets = mutableListOf<StoredSet>()
    private var nextId = 1L

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    fun start(): String {
        val s = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
            install(ContentNegotiation) { json(apiJson) }
            routing {
                post("/api/auth/login") { val r = call.receive<LoginRequest>(); call.answer { login(r) } }
                post("/api/auth/register") { val r = call.receive<RegisterRequest>(); call.answer { register(r) } }
                post("/api/auth/logout") { call.answer { tokens.remove(token(call)); Unit } }
                get("/api/app-version") {
                    call.answer { AppVersion(settings.getProperty("versionCode").toInt(), settings.getProperty("versionName")) }
                }
                get("/api/users/{id}/stats") { call.answer { stats(member(call).user) } }
                get("/api/users/{id}/sets") {
                    call.answer {
                        val user = member(call).user
                        val date = call.parameters["date"]?.let(::parseDate)
                        val limit = call.parameters["limit"]?.toIntOrNull() ?: 50
                        setsOf(user.id).filter { date == null || it.date == date.toString() }.take(limit)
                    }
                }
                get("/api/users/{id}/history") {
                    call.answer {
                        val user = member(call).user
                        val exercise = exercise(call.parameters["exercise"])
                        val days = call.parameters["days"]?.toIntOrNull()?.takeIf { it in 1..366 }
                            ?: throw Fail(HttpStatusCode.BadRequest, "Geçersiz gün sayısı")
                        history(user.id, exercise, days)
                    }
                }
                post("/api/sets") { val r = call.receive<NewSetsRequest>(); call.answer { addSets(me(call), r) } }
                delete("/api/sets/{id}") { call.answer { deleteSet(me(call), call.parameters["id"]?.toLongOrNull()) } }
                get("/api/leaderboard") {
                    call.answer {
                        val period = Period.entries.firstOrNull { it.name.equals(call.parameters["period"], ignoreCase = true) }
                            ?: throw Fail(HttpStatusCode.BadRequest, "Geçersiz dönem")
                        leaderboard(me(call), exercise(call.parameters["exercise"]), period)
                    }
                }
            }
        }
        s.start(wait = false)
        val port = runBlocking { s.engine.resolvedConnectors().first().port }
        return "http://127.0.0.1:$port"
    }

    /** Runs [block] under the lock; a [Fail] becomes an ErrorResponse with its status. */
    private suspend inline fun <reified T : Any> ApplicationCall.answer(block: () -> T) {
        val result = try {
            synchronized(this@StubBackend) { block() }
        } catch (f: Fail) {
            respond(f.status, ErrorResponse(f.message!!))
            return
        }
        if (result is Unit) respond(HttpStatusCode.NoContent) else respond(result)
    }

    private fun token(call: ApplicationCall): String? =
        call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()

    private fun me(call: ApplicationCall): Account =
        token(call)?.let { tokens[it] } ?: throw Fail(HttpStatusCode.Unauthorized, "Oturum geçersiz, tekrar giriş yap")

    /** The user named in the path, visible only to members of the same group. */
    private fun member(call: ApplicationCall): Account {
        val me = me(call)
        val id = call.parameters["id"]?.toLongOrNull()
        val other = accounts.firstOrNull { it.user.id == id } ?: throw Fail(HttpStatusCode.NotFound, "Kullanıcı bulunamadı")
        if (other.group != me.group) throw Fail(HttpStatusCode.Forbidden, "Bu kullanıcı senin grubunda değil")
        return other
    }

    private fun login(r: LoginRequest): AuthResponse {
        val account = accounts.firstOrNull { it.user.username == r.username && it.password == r.password }
            ?: throw Fail(HttpStatusCode.Unauthorized, "Kullanıcı adı veya şifre hatalı")
        return signIn(account)
    }

    private fun register(r: RegisterRequest): AuthResponse {
        if (r.username.isBlank() || r.password.isEmpty()) throw Fail(HttpStatusCode.BadRequest, "Kullanıcı adı ve şifre gerekli")
        if (r.groupCode !in groups) throw Fail(HttpStatusCode.BadRequest, "Grup kodu bulunamadı")
        if (accounts.any { it.user.username.equals(r.username, ignoreCase = true) }) {
            throw Fail(HttpStatusCode.Conflict, "Bu kullanıcı adı alınmış")
        }
        val account = Account(UserDto(accounts.size + 1L, r.username), r.password, r.groupCode)
        accounts += account
        return signIn(account)
    }

    private fun signIn(account: Account): AuthResponse {
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        return AuthResponse(token, account.user)
    }

    private fun addSets(me: Account, r: NewSetsRequest): List<SetDto> {
        val date = parseDate(r.date)
        if (date.isAfter(LocalDate.now())) throw Fail(HttpStatusCode.BadRequest, "Gelecek tarihe kayıt eklenemez")
        if (r.values.isEmpty() || r.values.any { it !in 1..r.exercise.metric.maxValue }) {
            throw Fail(HttpStatusCode.BadRequest, "Geçersiz değer")
        }
        val created = r.values.map { SetDto(nextId++, r.exercise, it, date.toString(), System.currentTimeMillis()) }
        sets += created.map { StoredSet(me.user.id, it) }
        return created
    }

    private fun deleteSet(me: Account, id: Long?) {
        val set = sets.firstOrNull { it.dto.id == id } ?: throw Fail(HttpStatusCode.NotFound, "Kayıt bulunamadı")
        if (set.owner != me.user.id) throw Fail(HttpStatusCode.Forbidden, "Bu kayıt senin değil")
        sets -= set
    }

    /** A user's sets, newest first: by date, then by the order they were added. */
    private fun setsOf(userId: Long): List<SetDto> =
        sets.filter { it.owner == userId }.map { it.dto }.sortedWith(compareByDescending<SetDto> { it.date }.thenByDescending { it.id })

    /** Consecutive days with a set up to today, or up to yesterday while today has none. */
    private fun streak(userId: Long): Int {
        val days = setsOf(userId).map { LocalDate.parse(it.date) }.toSet()
        var day = LocalDate.now().let { if (it in days) it else it.minusDays(1) }
        var count = 0
        while (day in days) {
            count++
            day = day.minusDays(1)
        }
        return count
    }

    private fun stats(user: UserDto): UserStats {
        val mine = setsOf(user.id)
        val monday = monday().toString()
        val summaries = Exercise.entries.map { ex ->
            val of = mine.filter { it.exercise == ex }
            ExerciseSummary(ex, of.sumOf { it.value }, of.filter { it.date >= monday }.sumOf { it.value }, of.maxOfOrNull { it.value } ?: 0, of.size)
        }
        return UserStats(user, streak(user.id), mine.map { it.date }.toSet().size, mine.size, summaries)
    }

    private fun history(userId: Long, exercise: Exercise, days: Int): HistoryResponse {
        val totals = setsOf(userId).filter { it.exercise == exercise }.groupBy { it.date }.mapValues { e -> e.value.sumOf { it.value } }
        val today = LocalDate.now()
        return HistoryResponse(exercise, (days - 1 downTo 0).map { back ->
            val date = today.minusDays(back.toLong()).toString()
            DayTotal(date, totals[date] ?: 0)
        })
    }

    private fun leaderboard(me: Account, exercise: Exercise, period: Period): List<LeaderboardEntry> {
        // ISO dates compare as text; "" comes before every date.
        val from = when (period) {
            Period.WEEK -> monday().toString()
            Period.MONTH -> LocalDate.now().withDayOfMonth(1).toString()
            Period.ALL -> ""
        }
        return accounts.filter { it.group == me.group }.map { account ->
            val of = setsOf(account.user.id).filter { it.exercise == exercise && it.date >= from }
            LeaderboardEntry(account.user, of.sumOf { it.value }, of.maxOfOrNull { it.value } ?: 0, streak(account.user.id))
        }.sortedByDescending { it.total }
    }

    private fun monday(): LocalDate = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    private fun exercise(id: String?): Exercise =
        id?.let(Exercise::fromId) ?: throw Fail(HttpStatusCode.BadRequest, "Bilinmeyen hareket")

    private fun parseDate(text: String): LocalDate =
        try { LocalDate.parse(text) } catch (e: DateTimeParseException) { throw Fail(HttpStatusCode.BadRequest, "Geçersiz tarih") }

    companion object {
        fun load(file: File): Properties = Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }
    }
}
