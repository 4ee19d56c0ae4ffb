/*
 * Runs ReviewViewModel against two local HTTP servers, one answering as Gemini and one as Mealie,
 * with a DraftStore seeded with the pancakes recipe for a free-text request. Each test queues the
 * responses it needs before it triggers an action. awaitState waits up to ten seconds for a state
 * condition, since results can arrive after the call returns. After each test both servers shut
 * down and Dispatchers.Main is restored.
 */
package net.torveza.vibecooker.ui.review

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import net.torveza.vibecooker.data.DraftStore
import net.torveza.vibecooker.data.mealie.MealieFailure
import net.torveza.vibecooker.domain.RecipeRequest
import net.torveza.vibecooker.imageReply
import net.torveza.vibecooker.interactionReply
import net.torveza.vibecooker.localServer
import net.torveza.vibecooker.pancakes
import net.torveza.vibecooker.repository
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Robolectric for Dispatchers.Main: see Fixtures.kt. */
@RunWith(RobolectricTestRunner::class)
class ReviewViewModelTest {

    private val gemini = localServer()
    private val mealie = localServer()
    /**
     * The seeded recipe has two ingredients and two steps, which the row ids in the first test
     * rely on.
     */
    private val drafts = DraftStore().apply { set(RecipeRequest(freeText = "pancakes"), pancakes) }
    private lateinit var vm: ReviewViewModel

    @Before fun setUp() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        vm = ReviewViewModel(repository(gemini, mealie.url("/").toString()), drafts)
    }

    @After fun tearDown() {
        Dispatchers.resetMain()
        gemini.shutdown()
        mealie.shutdown()
    }

    private fun awaitState(done: (ReviewUiState) -> Boolean) =
        runBlocking { withTimeout(10_000) { vm.state.first(done) } }

    @Test fun rowIdsStayUnique() {
        // Ingredients and steps draw ids from one counter: ingredients take 0 and 1, steps 2 and
        // 3, and each added row takes the next value, 4 and then 5, whichever list it joins.
        assertEquals(listOf(0L, 1L), vm.state.value.ingredientIds)
        assertEquals(listOf(2L, 3L), vm.state.value.stepIds)

        vm.addIngredient()
        vm.addStep()
        assertEquals(listOf(0L, 1L, 4L), vm.state.value.ingredientIds)
        assertEquals(listOf(2L, 3L, 5L), vm.state.value.stepIds)
        // Removing index 1 drops both id 1 and its text, and the ids that remain keep their
        // values; the newly added row's text is empty.
        vm.removeIngredient(1)
        assertEquals(listOf(0L, 4L), vm.state.value.ingredientIds)
        assertEquals(listOf("2 eggs", ""), vm.state.value.recipe?.recipeIngredient)

        gemini.enqueue(interactionReply(pancakes))
        // Regeneration replaces every row; the four new ids must be distinct and must repeat none
        // of 0 to 5 handed out before.
        vm.regenerate()
        val ids = awaitState { !it.isRegenerating }.let { it.ingredientIds + it.stepIds }
        assertEquals(4, ids.toSet().size)
        assertTrue(ids.none { it in 0L..5L })
    }

    @Test fun failedPhotoUploadCanBeRetriedAndPublishIsNotRepeated() {
        // A generated image must exist so that publish also uploads a photo.
        gemini.enqueue(imageReply("image/png", "iVBORw0K"))
        vm.generateImage()
        awaitState { it.image != null }
        // Publish sends a POST answered with the slug, then a PUT for the photo. The 500 on the
        // PUT leaves the recipe published, with its slug in the draft, but recordedPhotoInMealie
        // false.
        mealie.enqueue(MockResponse().setResponseCode(201).setBody("\"pancakes\""))
        mealie.enqueue(MockResponse().setResponseCode(500))
        vm.publish()

        val failed = awaitState { it.recordedPhotoInMealie != null }
        assertEquals("pancakes", drafts.draft.value?.publishedSlug)
        assertEquals(listOf("POST", "PUT"), List(2) { mealie.takeRequest().method })
        assertEquals(false, failed.recordedPhotoInMealie)
        assertFalse(failed.imageUploaded)

        // The retry sends only the photo again; an empty 200 marks it uploaded in both the state
        // and the draft.
        mealie.enqueue(MockResponse())
        vm.retryImageUpload()
        assertTrue(awaitState { it.recordedPhotoInMealie == true }.imageUploaded)
        assertEquals(true, drafts.draft.value?.photoInMealie)

        // With slug and photo both recorded, a second publish sends nothing: the request count
        // stays at three and isPublishing is already false.
        vm.publish()
        assertFalse(vm.state.value.isPublishing)
        assertEquals(3, mealie.requestCount)
    }

    @Test fun mealieFailureOnPublishIsShown() {
        // A 401 on publish becomes MealieFailure.Unauthorized, and no slug is recorded.
        mealie.enqueue(MockResponse().setResponseCode(401))
        vm.publish()

        val state = awaitState { !it.isPublishing }
        assertEquals(MealieFailure.Unauthorized, state.mealieFailure)
        assertNull(drafts.draft.value?.publishedSlug)
    }
}
