/*
 * Turns Gemini and Mealie failures and recipe warnings into localized text for display. Each
 * function is a `when` expression with no `else`, so it must cover every case of its type, and a
 * new case will not compile until it is mapped here. Because they call `stringResource`, these
 * functions work only inside composition. Cases that carry data pass the model name or status code
 * into the format string. Warnings first send their field key through `fieldLabel`.
 */
package net.torveza.vibecooker.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.vibecooker.R
import net.torveza.vibecooker.data.gemini.GeminiFailure
import net.torveza.vibecooker.data.mealie.MealieFailure
import net.torveza.vibecooker.domain.RecipeWarning

/**
 * Map a [GeminiFailure] to a user-facing string. Kept composable-scoped so call
 * sites can read directly: `Text(geminiFailureText(f))`.
 */
@Composable
fun geminiFailureText(failure: GeminiFailure): String = when (failure) {
    // Cases without `is` match one fixed object by equality. Cases with `is` match a class and may
    // read its fields, as `model` and `code` do below.
    GeminiFailure.MissingApiKey -> stringResource(R.string.gemini_error_missing_key)
    GeminiFailure.InvalidApiKey -> stringResource(R.string.gemini_error_invalid_key)
    is GeminiFailure.ModelNotFound -> stringResource(R.string.gemini_error_model_not_found, failure.model)
    is GeminiFailure.SchemaMismatch -> stringResource(R.string.gemini_error_schema_mismatch)
    GeminiFailure.NoContent -> stringResource(R.string.gemini_error_no_content)
    GeminiFailure.NoImage -> stringResource(R.string.gemini_error_no_image)
    // `Transient` and `Network` match by type, but their contents never reach the message. Only
    // `ModelNotFound` and `Http` put a value into the text.
    GeminiFailure.QuotaExhausted -> stringResource(R.string.gemini_error_quota)
    is GeminiFailure.Transient -> stringResource(R.string.gemini_error_transient)
    GeminiFailure.Timeout -> stringResource(R.string.gemini_error_timeout)
    GeminiFailure.Deadline -> stringResource(R.string.gemini_error_deadline)
    is GeminiFailure.Http -> stringResource(R.string.gemini_error_http, failure.code)
    is GeminiFailure.Network -> stringResource(R.string.gemini_error_network)
}

/**
 * Map a [MealieFailure] to a user-facing string. Same composable-scoped pattern
 * as [geminiFailureText]: call sites read directly —
 * `Text(mealieFailureText(f))`.
 */
@Composable
fun mealieFailureText(failure: MealieFailure): String = when (failure) {
    // Only `Http` puts its status code into the message. `Network` and `BadResponse` are matched
    // by type, and their details are dropped.
    MealieFailure.Unauthorized -> stringResource(R.string.mealie_error_unauthorized)
    MealieFailure.NotFound -> stringResource(R.string.mealie_error_not_found)
    is MealieFailure.Http -> stringResource(R.string.mealie_error_http, failure.code)
    is MealieFailure.Network -> stringResource(R.string.mealie_error_network)
    MealieFailure.Timeout -> stringResource(R.string.mealie_error_timeout)
    is MealieFailure.BadResponse -> stringResource(R.string.mealie_error_bad_response)
}

/**
 * Maps a raw field key to its localized label. An unknown key falls back to the key itself, so a
 * warning about "tools" shows the untranslated word "tools" and does not fail.
 */
@Composable
private fun fieldLabel(field: String): String = when (field) {
    "name" -> stringResource(R.string.review_name_label)
    "description" -> stringResource(R.string.review_description_label)
    "recipeYield" -> stringResource(R.string.review_yield_label)
    "recipeCategory" -> stringResource(R.string.review_category_label)
    "prepTime" -> stringResource(R.string.review_prep_time_label)
    "cookTime" -> stringResource(R.string.review_cook_time_label)
    "totalTime" -> stringResource(R.string.review_total_time_label)
    else -> field
}

/** Render a [RecipeWarning] as a localized sentence. */
@Composable
fun recipeWarningText(warning: RecipeWarning): String = when (warning) {
    is RecipeWarning.MissingField ->
        stringResource(R.string.warning_missing_field, fieldLabel(warning.field))
    is RecipeWarning.NotIsoDuration ->
        stringResource(R.string.warning_not_iso_duration, fieldLabel(warning.field), warning.value)
    // These two warnings carry no field, so their strings take no format arguments.
    RecipeWarning.NoIngredients -> stringResource(R.string.warning_no_ingredients)
    RecipeWarning.NoInstructions -> stringResource(R.string.warning_no_instructions)
}
