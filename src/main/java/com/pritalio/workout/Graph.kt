package com.pritalio.workout

import android.app.Application
import com.pritalio.workout.data.ApiClient
import com.pritalio.workout.data.SessionStore
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

/** Manual DI: uygulama süreci boyunca tek API istemcisi + oturum deposu. */
object Graph {
    lateinit var api: ApiClient
        private set
    lateinit var session: SessionStore
        private set

    /**
     * Must run before api or session is read, or lateinit throws. Session comes first because
     * ApiClient takes it.
     */
    fun init(app: Application, engine: HttpClientEngine = OkHttp.create()) {
        session = SessionStore(app)
        // The JVM property workout.apiBaseUrl points the app at another backend (the stub).
        api = ApiClient(session, engine, System.getProperty("workout.apiBaseUrl") ?: BuildConfig.API_BASE_URL)
    }
}
