/*
 * Adapts dismissLeaveMidPublish on the held view model into a no-argument callable returning Unit.
 */
package net.torveza.vibecooker.ui.review

private class DismissLeaveMidPublishRef(
  private val viewModel: ReviewViewModel,
) : Function0<Unit> {
  public override operator fun invoke(): Unit =
      viewModel.dismissLeaveMidPublish().run {
  }
}
