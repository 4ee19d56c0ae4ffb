package net.torveza.vibecooker.data.mealie

/** The closed set of Mealie failures. Cancellation is not a case; it propagates untouched. */
sealed interface MealieFailure {
    /** HTTP 401/403: the token was rejected. */
    data object Unauthorized : MealieFailure

    /** HTTP 404: no Mealie API at this URL, or no such recipe. */
    data object NotFound : MealieFailure

    /** Any other HTTP error status. */
    data class Http(val code: Int) : MealieFailure

    /** DNS, connect, TLS or other I/O failure. */
    data class Network(val detail: String) : MealieFailure

    /** The socket timed out. */
    data object Timeout : MealieFailure

    /** The reply could not be read or was unusable. */
    data class BadResponse(val detail: String) : MealieFailure
}
