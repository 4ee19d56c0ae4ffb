/*
 * Wraps ReviewViewModel.cancelImageGeneration as a no-argument function; the empty run block
 * discards any result.
 */
package net.torveza.vibecooker.ui.review

private class CancelImageGenerationRef(
  private val viewModel: ReviewViewModel,
) : Function0<Unit> {
  public override operator fun invoke(): Unit =
      viewModel.cancelImageGeneration().run {
  }
}
