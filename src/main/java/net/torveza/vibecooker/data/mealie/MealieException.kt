package net.torveza.vibecooker.data.mealie

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/** Throwable carrier for a [MealieFailure]. */
class MealieException(
    val failure: MealieFailure,
    cause: Throwable? = null,
) : Exception(failure.toString(), cause)

/**
 * Maps whatever escaped the Retrofit/OkHttp stack into a [MealieException]. Cancellation is
 * rethrown untouched and a [MealieException] passes through.
 */
fun Throwable.asMealieException(): MealieException {
    if (this is CancellationException) throw this
    if (this is MealieException) return this
    val failure = when (this) {
        is HttpException -> when (code()) {
            401, 403 -> MealieFailure.Unauthorized
            404 -> MealieFailure.NotFound
            else -> MealieFailure.Http(code())
        }
        // SocketTimeoutException is an IOException, so it is checked first.
        is SocketTimeoutException -> MealieFailure.Timeout
        is IOException -> MealieFailure.Network(message ?: "network error")
        // An unreadable body (a serialization error) and anything else unexpected.
        else -> MealieFailure.BadResponse(message ?: javaClass.simpleName)
    }
    return MealieException(failure, this)
}
