/*
 * Wraps ReviewViewModel.retryImageUpload as a Function0 whose invoke returns Unit, discarding the
 * result.
 */
package net.torveza.vibecooker.ui.review

private class RetryImageUploadRef(
  private val viewModel: ReviewViewModel,
) : Function0<Unit> {
  public override operator fun invoke(): Unit =
      viewModel.retryImageUpload().run {
  }
}
