package net.torveza.vibecooker.data.settings

/** The stored connection: the Mealie instance, its token, the Gemini key and the text model. */
data class VibeCookerSettings(
    val baseUrl: String,
    val mealieToken: String,
    val geminiApiKey: String,
    val model: String,
)
