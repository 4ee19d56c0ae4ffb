package net.torveza.vibecooker.ui.settings

import net.torveza.vibecooker.data.mealie.MealieFailure
import net.torveza.vibecooker.data.mealie.UrlNormalizer

/**
 * All derived flags are getters rather than fields, so each copy() recomputes them from the
 * current values. Only a changed URL or a non-blank token or key makes the state dirty; blank
 * secret fields never do. Comparisons normalise only the typed url, so storedUrl and any probed
 * URL must already be normalised before they are compared.
 */
data class SettingsUiState(
    val loaded: Boolean = false,
    val url: String = "",
    /** The last-saved Mealie URL, normalised. */
    val storedUrl: String = "",
    val mealieToken: String = "",
    val geminiKey: String = "",
    /** True once stored secrets exist. */
    val hasStoredSecrets: Boolean = false,
    val model: String = "gemini-3.6-flash",
    val imageModel: String = "gemini-3.1-flash-image",
    val isSaving: Boolean = false,
    val urlInvalid: Boolean = false,
    val failure: MealieFailure? = null,
    val saved: Boolean = false,
    val staleAfterEdit: Boolean = false,
    val instanceChanged: Boolean = false,
    val confirmingInstanceChange: Boolean = false,
    val confirmingSignOut: Boolean = false,
    val isSigningOut: Boolean = false,
    /** True once the sign-out has completed. */
    val signedOut: Boolean = false,
    val signOutFailed: Boolean = false,
) {
    /**
     * Reads the raw typed url rather than its normalised form, so the flag follows the field as it
     * is edited.
     */
    val urlIsCleartext: Boolean get() = UrlNormalizer.isCleartext(url)

    /** True when the URL field differs from the last-saved URL. */
    val urlChanged: Boolean get() = UrlNormalizer.normalize(url) != storedUrl

    /**
     * Whether the typed URL and token still match the (url, token) pair that was probed.
     */
    fun matchesProbed(probedUrl: String, probedToken: String): Boolean =
        urlMatchesProbed(probedUrl) && mealieToken == probedToken

    /**
     * Whether the typed URL, once normalised, still matches the probed URL.
     */
    fun urlMatchesProbed(probedUrl: String): Boolean = UrlNormalizer.normalize(url) == probedUrl

    /** True when there is something to save against the loaded values. */
    val dirty: Boolean get() = urlChanged || mealieToken.isNotBlank() || geminiKey.isNotBlank()

    /**
     * Save needs the stored values loaded first ([loaded]) and no save or sign-out in progress.
     */
    val canSave: Boolean get() = loaded && dirty && !isSaving && !isSigningOut
}
