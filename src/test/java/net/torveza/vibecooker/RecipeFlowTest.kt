/*
 * Drives the configured app end to end through its Compose UI. Each test queues replies on the
 * gemini and mealie servers, then clicks through screens by their string resources. It then checks
 * what appears on screen and which requests the servers recorded. Every test starts on the
 * generate screen and reaches review through generate(...), then covers regeneration, photo
 * creation, publishing and the back and start-new guards. A hanging reply keeps a call in flight,
 * so that cancel buttons and leave dialogs can be reached while work is still running.
 */
package net.torveza.vibecooker

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1 and 3 to 8: the configured start, generate, review, regenerate, photo, publish, leave guards. */
class RecipeFlowTest : AppFlow(configured = true) {

    /**
     * An empty prompt is refused before any network call: the error text appears and requestCount
     * stays at 0.
     */
    @Test fun startsAtGenerateAndGeneratesFromAllOptions() {
        waitForGenerate()
        click(s(R.string.generate_action))
        waitFor(s(R.string.generate_error_empty))
        assertEquals(0, gemini.requestCount)

        // The cuisine, ingredients and servings fields sit behind the more-options toggle, so it
        // must be clicked before they can be typed into.
        click(s(R.string.generate_more_options))
        type(s(R.string.generate_cuisine_label), "Thai")
        type(s(R.string.generate_ingredients_label), "tofu")
        type(s(R.string.generate_servings_label), "4")
        // generate returns the recorded Gemini request, so its header and body can be checked
        // below; the body can be read only once, hence the local copy.
        val request = generate("Pad Thai")
        assertEquals(KEY, request.getHeader("x-goog-api-key"))
        val body = request.body.readUtf8()
        assertTrue(body, "\"model\":\"gemini-3.6-flash\"" in body && "\"response_format\"" in body)
        // Inside the JSON body the prompt's newlines appear escaped, so the test matches the
        // literal backslash-n sequence. The lines follow the fixed order cuisine, ingredients,
        // servings, then the request text.
        assertTrue(body, "Cuisine: Thai\\nIngredients to use: tofu\\nServings: 4\\nRequest: quick dinner" in body)
        // A field labelled with ingredient number 2 shows that the review screen opened with the
        // parsed recipe.
        compose.onNodeWithText(s(R.string.review_ingredient_label, 2)).assertExists()
    }

    @Test fun generateShowsGeminiErrorsAndCancels() {
        waitForGenerate()
        type(s(R.string.generate_prompt_label), "soup")
        // A 429 from Gemini is shown as the quota message rather than as a raw status.
        gemini.enqueue(json("""{"error":{"code":429}}""", 429))
        click(s(R.string.generate_action))
        waitFor(s(R.string.gemini_error_quota))

        // The hanging reply never completes, so the working state stays up until cancel. After
        // cancelling, the generate button is enabled again and the prompt field is still there.
        gemini.enqueue(hanging())
        click(s(R.string.generate_action))
        waitFor(s(R.string.generate_working))
        click(s(R.string.generate_cancel))
        waitGone(s(R.string.generate_working))
        button(s(R.string.generate_action)).assertIsEnabled()
        compose.onNodeWithText(s(R.string.generate_prompt_label)).assertExists()
    }

    @Test fun reviewEditsRegeneratesAndMakesAPhoto() {
        waitForGenerate()
        // The first request body is kept so that the regenerate request can be compared with it.
        val first = generate("Pad Thai").body.readUtf8()

        // Clearing the name raises the missing-field warning that names the name label.
        compose.onNodeWithText("Pad Thai").performTextReplacement("")
        waitFor(s(R.string.warning_missing_field, s(R.string.review_name_label)))
        click(s(R.string.review_add_ingredient))
        compose.onNodeWithText(s(R.string.review_ingredient_label, 3)).assertExists()
        // Removing the first row by its content description deletes the 2 eggs ingredient;
        // performScrollTo is needed because rows can lie below the visible area.
        compose.onAllNodesWithContentDescription(s(R.string.review_remove))[0].performScrollTo().performClick()
        compose.onNodeWithText("2 eggs").assertDoesNotExist()
        // Two more removals, matched by the remove button's text, empty the steps and raise the
        // no-instructions warning; adding a step brings back a step name field.
        repeat(2) { compose.onAllNodesWithText(s(R.string.review_remove))[0].performScrollTo().performClick() }
        waitFor(s(R.string.warning_no_instructions))
        click(s(R.string.review_add_step))
        compose.onNodeWithText(s(R.string.review_step_name_label)).assertExists()

        // Regenerate sends exactly the body of the first generate, so edits made on review do not
        // change the request; the reply replaces the recipe with Green Curry.
        gemini.enqueue(recipeReply("Green Curry"))
        click(s(R.string.review_regenerate))
        waitFor("Green Curry")
        assertEquals(first, gemini.next().body.readUtf8())

        gemini.enqueue(imageReply())
        click(s(R.string.review_create_photo))
        // The photo has no text to wait for, so the test polls for up to 10 seconds for a node
        // with the photo description.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithContentDescription(s(R.string.review_photo_description)).fetchSemanticsNodes().isNotEmpty()
        }
        // The image call goes to the image model's generateContent path, not to the endpoint used
        // for recipes.
        assertEquals("/v1/models/gemini-3.1-flash-image:generateContent", gemini.next().path)

        // Cancelling a hanging photo regeneration keeps the earlier photo on screen.
        gemini.enqueue(hanging())
        click(s(R.string.review_regenerate_photo))
        waitFor(s(R.string.review_creating_photo))
        click(s(R.string.review_cancel_photo))
        waitGone(s(R.string.review_creating_photo))
        compose.onNodeWithContentDescription(s(R.string.review_photo_description)).assertExists()
    }

    @Test fun publishesWithPhotoRetriesTheUploadAndStartsNew() {
        waitForGenerate()
        generate("Pad Thai")
        gemini.enqueue(imageReply())
        click(s(R.string.review_create_photo))
        waitFor(s(R.string.review_regenerate_photo))

        // Mealie answers the create call with the slug as a JSON string and then fails the image
        // upload with 500. The recipe still counts as published, and a retry button for the photo
        // appears.
        mealie.enqueue(json("\"pad-thai\"", 201))
        mealie.enqueue(json("{}", 500))
        click(s(R.string.review_publish))
        waitFor(s(R.string.review_published_body, "Pad Thai", "pad-thai"))
        waitFor(s(R.string.review_retry_photo))
        // The first Mealie request is the create call, sent with the token as a Bearer header; its
        // data field holds a schema.org Recipe string that includes the AI disclaimer.
        val create = mealie.next()
        assertEquals("/api/recipes/create/html-or-json", create.path)
        assertEquals("Bearer $TOKEN", create.getHeader("Authorization"))
        val data = Json.parseToJsonElement(create.body.readUtf8()).jsonObject["data"]!!.jsonPrimitive.content
        assertTrue(data, "\"@type\":\"Recipe\"" in data && "Pad Thai" in data && s(R.string.ai_disclaimer) in data)
        // The second request is the failed upload to the slug's image path.
        assertEquals("/api/recipes/pad-thai/image", mealie.next().path)

        // The retry succeeds with a PUT whose multipart file name is built from the slug and the
        // png extension, and the photo-failed notice goes away.
        mealie.enqueue(json("{}"))
        click(s(R.string.review_retry_photo))
        val upload = mealie.next()
        waitGone(s(R.string.review_uploading_photo))
        compose.onNodeWithText(s(R.string.review_published_photo_failed)).assertDoesNotExist()
        assertEquals("PUT /api/recipes/pad-thai/image", "${upload.method} ${upload.path}")
        assertTrue(upload.body.readUtf8().contains("filename=\"pad-thai.png\""))

        // Start new returns to generate and clears the stored draft.
        click(s(R.string.review_start_new))
        waitForGenerate()
        assertNull(container.draftStore.draft.value)
    }

    @Test fun backAsksBeforeDiscardingAndWarnsMidPublish() {
        waitForGenerate()
        generate("Pad Thai")
        // Back on review asks before discarding: cancel keeps review, and confirm returns to
        // generate.
        back()
        waitFor(s(R.string.review_discard_confirm_title))
        click(s(R.string.review_discard_cancel))
        compose.onNodeWithText(s(R.string.review_title)).assertExists()
        back()
        click(s(R.string.review_discard_confirm_action))
        waitForGenerate()

        generate("Green Curry")
        // While publish hangs, back shows the leave-while-publishing dialog, and leaving returns
        // to generate.
        mealie.enqueue(hanging())
        click(s(R.string.review_publish))
        waitFor(s(R.string.review_publishing))
        back()
        waitFor(s(R.string.review_leave_publishing_title))
        click(s(R.string.review_leave_publishing_action))
        waitForGenerate()
    }

    @Test fun photoInFlightAsksBeforeStartingNewOrLeaving() {
        waitForGenerate()
        generate("Pad Thai")
        // The photo call hangs while publish succeeds, so a photo is still in flight on the
        // published screen.
        gemini.enqueue(hanging())
        click(s(R.string.review_create_photo))
        waitFor(s(R.string.review_creating_photo))
        mealie.enqueue(json("\"pad-thai\"", 201))
        click(s(R.string.review_publish))
        waitFor(s(R.string.review_published_title))

        // Start new, the toolbar back button and system back each ask first while the photo is
        // generating. Wait keeps the screen, and only the leave action goes back to generate.
        click(s(R.string.review_start_new))
        waitFor(s(R.string.review_start_new_photo_body))
        click(s(R.string.review_start_new_photo_wait))
        compose.onNodeWithContentDescription(s(R.string.review_back)).performClick()
        waitFor(s(R.string.review_leave_photo_generating_body))
        click(s(R.string.review_start_new_photo_wait))
        back()
        waitFor(s(R.string.review_leave_photo_generating_body))
        click(s(R.string.review_leave_photo_action))
        waitForGenerate()
    }
}
