package net.torveza.vibecooker

import android.app.Application
import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.torveza.vibecooker.di.AppContainer

/** Application root: owns the [AppContainer] for manual dependency injection. */
class VibeCookerApp : Application() {

    /**
     * Assigned in onCreate before anything else runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Must be assigned before the launch below, because that coroutine reads container.
        container = AppContainer(this)
        // Warm the settings cache off the main thread; the handler logs a failed read instead of
        // letting it crash an IO worker thread.
        CoroutineScope(Dispatchers.IO + SupervisorJob() + preloadFailures)
            .launch { container.settingsStore.preload() }
    }

    private companion object {
        // Logs a preload failure instead of rethrowing it.
        val preloadFailures = CoroutineExceptionHandler { _, throwable ->
            Log.e("VibeCookerApp", "Warming the settings cache failed", throwable)
        }
    }
}
