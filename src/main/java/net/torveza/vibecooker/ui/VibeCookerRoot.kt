package net.torveza.vibecooker.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import java.util.concurrent.CancellationException
import net.torveza.vibecooker.data.mealie.MealieClientFactory
import net.torveza.vibecooker.data.mealie.asMealieException
import net.torveza.vibecooker.di.AppContainer
import net.torveza.vibecooker.ui.generate.GenerateScreen
import net.torveza.vibecooker.ui.generate.GenerateViewModel
import net.torveza.vibecooker.ui.login.LoginScreen
import net.torveza.vibecooker.ui.login.LoginViewModel
import net.torveza.vibecooker.ui.review.ReviewScreen
import net.torveza.vibecooker.ui.review.ReviewViewModel
import net.torveza.vibecooker.ui.settings.AdvancedScreen
import net.torveza.vibecooker.ui.settings.SettingsScreen
import net.torveza.vibecooker.ui.settings.SettingsViewModel

/**
 * Builds the settings VM with a validator that checks the connection by fetching the current
 * Mealie user. Also used by the Settings → Advanced route so both share the settings
 * back-stack entry's view-model store owner (no duplicate instances).
 */
internal fun settingsViewModel(container: AppContainer): SettingsViewModel =
    SettingsViewModel(
        settingsStore = container.settingsStore,
        draftStore = container.draftStore,
        probe = { baseUrl, token ->
            try {
                // Builds a client from the entered URL and token rather than stored settings, so
                // values are checked before they are saved.
                MealieClientFactory.create(baseUrl, provideToken = { token })
                    .getCurrentUser()
                Result.success(Unit)
            } catch (e: CancellationException) {
                // Rethrow cancellation so a cancelled check stops the coroutine instead of being
                // reported as a failed connection.
                throw e
            } catch (e: Throwable) {
                // Any other error becomes a failed Result, so the caller gets a value instead of
                // an exception.
                Result.failure(e.asMealieException())
            }
        },
    )

/**
 * Top-level navigation. Whether the user is configured is unknown until the settings store
 * has emitted its first value, so nothing is rendered until then. Once `isConfigured`
 * resolves, [NavHost] starts at Generate when configured, otherwise at Login.
 */
@Composable
fun VibeCookerRoot(container: AppContainer) {
    val navController = rememberNavController()
    // A null initial value separates "not loaded yet" from "not configured" (false).
    val configured by
        container.settingsStore
            .isConfigured
            .collectAsStateWithLifecycle(initialValue = null)
    // `configured` is null until the first emission; render nothing until then so the start
    // destination is decided only once.
    configured ?: return
    // Unkeyed remember fixes the start destination at the first resolved value; later emissions of
    // `configured` do not move the graph, so logging in or out must navigate explicitly.
    val startDestination = remember { if (configured == true) "generate" else "login" }

    NavHost(navController = navController, startDestination = startDestination) {
        composable("login") {
            val viewModel =
                viewModel {
                    LoginViewModel(
                        settingsStore = container.settingsStore,
                        probe = { baseUrl, token ->
                            // Checks the server and token by fetching the current user.
                            try {
                                // Same check as settingsViewModel's validator: a successful
                                // current-user fetch means the URL and token work.
                                MealieClientFactory.create(
                                        baseUrl,
                                        provideToken = { token },
                                    )
                                    .getCurrentUser()
                                Result.success(Unit)
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Throwable) {
                                Result.failure(e.asMealieException())
                            }
                        },
                    )
                }
            LoginScreen(
                viewModel = viewModel,
                onLoggedIn = {
                    navController.navigate("generate") {
                        // Replace the login screen so back from Generate exits instead of
                        // returning to login.
                        popUpTo("login") { inclusive = true }
                    }
                },
            )
        }
        composable("generate") {
            // Without a repository the app is not configured; send the user to Login.
            val repository = container.repository()
            if (repository == null) {
                // Navigation runs as an effect, not during composition; the Unit key makes it fire
                // once while this entry is composed.
                LaunchedEffect(Unit) {
                    navController.navigate("login") {
                        popUpTo("generate") { inclusive = true }
                    }
                }
            } else {
                // The repository is captured only when the VM is first created; later
                // recompositions reuse that VM even if repository() returns a new instance.
                val viewModel = viewModel { GenerateViewModel(repository, container.draftStore) }
                GenerateScreen(
                    viewModel = viewModel,
                    onGenerated = { navController.navigate("review") },
                    onOpenSettings = { navController.navigate("settings") },
                )
            }
        }
        composable("settings") {
            // Shared by the top-level screen and its nested Advanced sub-screen via the same
            // back-stack entry, so Advanced reads live state without a duplicate VM.
            val viewModel = viewModel { settingsViewModel(container) }
            SettingsScreen(
                viewModel = viewModel,
                onBack = { navController.popBackStack() },
                onOpenAdvanced = { navController.navigate("advanced") },
                onInstanceChanged = {
                    navController.navigate("generate") {
                        // Pop any existing Generate entry so a fresh one is shown.
                        popUpTo("generate") { inclusive = true }
                    }
                },
                onSignedOut = {
                    navController.navigate("login") {
                        // Removes Generate and everything stacked above it, including this
                        // Settings entry, so back from Login does not return into a logged-out
                        // session.
                        popUpTo("generate") { inclusive = true }
                    }
                },
            )
        }
        composable("advanced") { backStackEntry ->
            // Use the settings back-stack entry as the ViewModelStoreOwner so the existing
            // SettingsViewModel is shared instead of creating a second one for this entry.
            val settingsEntry = remember(backStackEntry) { navController.getBackStackEntry("settings") }
            // The factory only runs if the Settings entry has no SettingsViewModel yet; normally
            // the existing one is returned.
            val viewModel = viewModel(settingsEntry) { settingsViewModel(container) }
            // Collect state so model and imageModel stay current.
            val state by viewModel.state.collectAsStateWithLifecycle()
            AdvancedScreen(
                model = state.model,
                imageModel = state.imageModel,
                onBack = { navController.popBackStack() },
            )
        }
        composable("review") {
            val repository = container.repository()
            if (repository == null) {
                LaunchedEffect(Unit) {
                    navController.navigate("login") {
                        popUpTo("review") { inclusive = true }
                    }
                }
            } else {
                val viewModel = viewModel { ReviewViewModel(repository, container.draftStore) }
                ReviewScreen(
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                    onStartNew = {
                        navController.navigate("generate") {
                            // Return to a fresh Generate, not whatever Generate entry sits
                            // below Review.
                            popUpTo("generate") { inclusive = true }
                        }
                    },
                    onOpenSettings = { navController.navigate("settings") },
                )
            }
        }
    }
}
