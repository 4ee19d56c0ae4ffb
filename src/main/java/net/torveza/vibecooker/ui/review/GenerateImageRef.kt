/*
 * Exposes generateImage on the captured view model as a no-argument Unit function.
 */
package net.torveza.vibecooker.ui.review

private class GenerateImageRef(
  private val viewModel: ReviewViewModel,
) : Function0<Unit> {
  public override operator fun invoke(): Unit =
      viewModel.generateImage().run {
  }
}
