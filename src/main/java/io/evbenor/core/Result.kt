/*
 * The outcome of an operation, either Success or Failure; Nothing lets each case fit any Result.
 */
package io.evbenor.core

sealed class Result<out S, out F> {
    data class Success<out S>(val value: S) : Result<S, Nothing>()

    data class Failure<out F>(val value: F) : Result<Nothing, F>()
}
