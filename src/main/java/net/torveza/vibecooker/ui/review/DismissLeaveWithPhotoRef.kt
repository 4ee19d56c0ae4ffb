/*
 * Invoking this calls dismissLeaveWithPhoto on the captured view model, discarding its result.
 */
package net.torveza.vibecooker.ui.review

private class DismissLeaveWithPhotoRef(
  private val viewModel: ReviewViewModel,
) : Function0<Unit> {
  public override operator fun invoke(): Unit =
      viewModel.dismissLeaveWithPhoto().run {
  }
}
