/*
 * Renders the review step for a generated recipe, driven entirely by ReviewViewModel's state flow.
 * The state is read downward, and every edit, publish, photo and navigation action goes back up
 * through view model methods or the three navigation callbacks. ReviewScreen derives two guard
 * flags from the state, uses them to intercept back navigation, and shows up to four confirmation
 * dialogs. The Scaffold body then picks one of three contents in order: the post-publish
 * confirmation, a message when no recipe exists, or the editable ReviewForm. ReviewForm builds one
 * row per field, ingredient and step, and delegates the photo area to PhotoSection, which decodes
 * the image bytes once per image.
 */
package net.torveza.vibecooker.ui.review

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.torveza.vibecooker.R
import net.torveza.vibecooker.data.gemini.GeminiFailure
import net.torveza.vibecooker.domain.GeneratedImage
import net.torveza.vibecooker.domain.GeneratedRecipe
import net.torveza.vibecooker.ui.announcedStatus
import net.torveza.vibecooker.ui.geminiFailureText
import net.torveza.vibecooker.ui.inlineSpinner
import net.torveza.vibecooker.ui.mealieFailureText
import net.torveza.vibecooker.ui.recipeWarningText

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReviewScreen(
    viewModel: ReviewViewModel,
    onBack: () -> Unit,
    onStartNew: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen recomposes only from emissions received while visible.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val recipe = state.recipe
    // True only for a draft that has not been published. Once publishedSlug is set this turns
    // false, even though recipe is still non-null, so back is no longer held for a discard prompt.
    val hasUnpublishedRecipe = recipe != null && state.publishedSlug == null
    // Either photo job counts, so a running upload guards back navigation just as a running
    // generation does.
    val photoInFlight = state.isGeneratingImage || state.isUploadingImage

    // While both flags are false the handler is disabled and system back falls through to the
    // enclosing navigation. The unpublished check comes first, so a draft with a photo in flight
    // takes the discard route, not the photo route.
    BackHandler(enabled = hasUnpublishedRecipe || photoInFlight) {
        if (hasUnpublishedRecipe) viewModel.requestBack() else viewModel.requestLeaveWithPhoto()
    }

    // The extra publishedSlug check hides a pending discard prompt as soon as a publish completes,
    // so a recipe that is already published is never offered for discard.
    if (state.confirmingDiscard && state.publishedSlug == null) {
        // Confirming calls dismissBack first and onBack second. Dismissing by tapping outside or
        // by the cancel button only calls dismissBack.
        AlertDialog(
            onDismissRequest = viewModel::dismissBack,
            title = { Text(stringResource(R.string.review_discard_confirm_title)) },
            text = { Text(stringResource(R.string.review_discard_confirm_body)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.dismissBack()
                        onBack()
                    },
                ) {
                    Text(stringResource(R.string.review_discard_confirm_action))
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissBack) {
                    Text(stringResource(R.string.review_discard_cancel))
                }
            },
        )
    }

    // Shown only while isPublishing holds, so the prompt vanishes by itself when publishing ends,
    // even though confirmingLeaveMidPublish is still set. The body gets a photo-specific wording
    // when a generation or upload is also running.
    if (state.confirmingLeaveMidPublish && state.isPublishing) {
        AlertDialog(
            onDismissRequest = viewModel::dismissLeaveMidPublish,
            title = { Text(stringResource(R.string.review_leave_publishing_title)) },
            text = {
                Text(
                    stringResource(
                        if (photoInFlight) R.string.review_leave_publishing_body_with_photo
                        else R.string.review_leave_publishing_body,
                    ),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.dismissLeaveMidPublish()
                        onBack()
                    },
                ) {
                    Text(stringResource(R.string.review_leave_publishing_action))
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissLeaveMidPublish) {
                    Text(stringResource(R.string.review_leave_publishing_wait))
                }
            },
        )
    }

    // Requires a photo job still in flight, so the dialog closes on its own once generation and
    // upload both finish. The title reuses the start-new titles.
    if (state.confirmingLeaveWithPhoto && photoInFlight) {
        AlertDialog(
            onDismissRequest = viewModel::dismissLeaveWithPhoto,
            title = {
                Text(
                    stringResource(
                        if (state.isGeneratingImage) R.string.review_start_new_photo_title
                        else R.string.review_start_new_upload_title,
                    ),
                )
            },
            text = {
                Text(
                    stringResource(
                        if (state.isGeneratingImage) R.string.review_leave_photo_generating_body
                        else R.string.review_leave_photo_uploading_body,
                    ),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.dismissLeaveWithPhoto()
                        onBack()
                    },
                ) {
                    Text(stringResource(R.string.review_leave_photo_action))
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissLeaveWithPhoto) {
                    Text(stringResource(R.string.review_start_new_photo_wait))
                }
            },
        )
    }

    // Same gating as the leave-with-photo dialog. Confirming clears the flag, calls
    // viewModel.startNew, and only then calls the onStartNew navigation callback.
    if (state.confirmingStartNew && photoInFlight) {
        val generating = state.isGeneratingImage
        AlertDialog(
            onDismissRequest = viewModel::dismissStartNew,
            title = {
                Text(
                    stringResource(
                        if (generating) R.string.review_start_new_photo_title
                        else R.string.review_start_new_upload_title,
                    ),
                )
            },
            text = {
                Text(
                    stringResource(
                        if (generating) R.string.review_start_new_photo_body
                        else R.string.review_start_new_upload_body,
                    ),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.dismissStartNew()
                        viewModel.startNew()
                        onStartNew()
                    },
                ) {
                    Text(stringResource(R.string.review_start_new_photo_action))
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissStartNew) {
                    Text(stringResource(R.string.review_start_new_photo_wait))
                }
            },
        )
    }

    // The top-bar back arrow repeats the BackHandler's choice, except when neither guard holds. In
    // that case it calls onBack directly, because the disabled BackHandler would not react.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.review_title)) },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            // The same guards as the system back gesture.
                            if (hasUnpublishedRecipe) viewModel.requestBack()
                            else if (photoInFlight) viewModel.requestLeaveWithPhoto()
                            else onBack()
                        },
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = stringResource(R.string.review_back),
                        )
                    }
                },
                actions = {
                    IconButton(onClick = onOpenSettings) {
                        Icon(Icons.Rounded.Settings, stringResource(R.string.settings_open))
                    }
                },
            )
        },
    ) { innerPadding ->
        val publishedSlug = state.publishedSlug
        val publishedName = state.publishedName
        // Both values must be non-null to show the confirmation. A slug without a name falls
        // through to the recipe check below.
        if (publishedSlug != null && publishedName != null) {
            // A local photo that has not been attached yet can still be added.
            val canAddPhoto = state.image != null && !state.imageUploaded && !state.isUploadingImage
            // canAddPhoto example: image present, imageUploaded false and isUploadingImage false
            // gives true. Once an upload starts, the retry control hides until it finishes.
            PublishedConfirmation(
                innerPadding = innerPadding,
                name = publishedName,
                slug = publishedSlug,
                canAddPhoto = canAddPhoto,
                isUploadingPhoto = state.isUploadingImage,
                isGeneratingPhoto = state.isGeneratingImage,
                recordedPhotoInMealie = state.recordedPhotoInMealie,
                hasLocalPhoto = state.image != null,
                photoFailure = state.imageFailure,
                onCancelGeneration = viewModel::cancelImageGeneration,
                onRegeneratePhoto = viewModel::generateImage,
                onAddPhoto = viewModel::retryImageUpload,
                onStartNew = {
                    // Confirm before abandoning a photo that is still generating or uploading.
                    if (state.isGeneratingImage || state.isUploadingImage) viewModel.requestStartNew()
                    else {
                        // Without a running photo job, the state is reset first and navigation
                        // happens second, in the same order as the start-new dialog's confirm
                        // action.
                        viewModel.startNew()
                        onStartNew()
                    }
                },
            )
            // Leaves the content lambda so the draft-gone message and the form are not also
            // composed.
            return@Scaffold
        }
        // Reached when nothing is published and no recipe exists. This button calls only the
        // onStartNew callback and not viewModel.startNew.
        if (recipe == null) {
            // No recipe to review: offer to start over.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    stringResource(R.string.review_draft_gone),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Button(onClick = onStartNew, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.review_start_new))
                }
            }
            return@Scaffold
        }

        // Recipe is passed separately because it is already smart-cast to non-null here, while
        // state.recipe is still nullable.
        ReviewForm(
            state = state,
            recipe = recipe,
            viewModel = viewModel,
            innerPadding = innerPadding,
        )
    }
}

/**
 * The editable draft. Every field shows the value held in the recipe and sends changes back
 * through the view model, so typed text appears only after the view model emits an updated recipe.
 */
@Composable
private fun ReviewForm(
    state: ReviewUiState,
    recipe: GeneratedRecipe,
    viewModel: ReviewViewModel,
    innerPadding: PaddingValues,
) {
    // padding(innerPadding) comes before verticalScroll, so the app bar inset stays outside the
    // scrolling area. The 24dp padding comes after it, so that margin scrolls with the content.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each warning in state.warnings becomes its own error-coloured line above the fields, in
        // list order.
        for (warning in state.warnings) {
            Text(
                text = recipeWarningText(warning),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        Field(R.string.review_name_label, recipe.name, viewModel::onNameChange)
        // Only the description allows multiple lines. Every other Field keeps the single-line
        // default.
        Field(R.string.review_description_label, recipe.description, viewModel::onDescriptionChange, singleLine = false)
        Field(R.string.review_category_label, recipe.recipeCategory, viewModel::onCategoryChange)
        Field(R.string.review_cuisine_label, recipe.recipeCuisine, viewModel::onCuisineChange)
        Field(R.string.review_keywords_label, recipe.keywords, viewModel::onKeywordsChange)
        Field(R.string.review_yield_label, recipe.recipeYield, viewModel::onYieldChange)
        Field(R.string.review_prep_time_label, recipe.prepTime, viewModel::onPrepTimeChange)
        Field(R.string.review_cook_time_label, recipe.cookTime, viewModel::onCookTimeChange)
        Field(R.string.review_total_time_label, recipe.totalTime, viewModel::onTotalTimeChange)

        Text(stringResource(R.string.review_ingredients_label), style = MaterialTheme.typography.titleMedium)
        // Rows are built by position, and the index captured here is what updateIngredient and
        // removeIngredient receive for that row.
        recipe.recipeIngredient.forEachIndexed { index, ingredient ->
            key(state.ingredientIds.getOrNull(index) ?: index.toLong()) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = ingredient,
                        onValueChange = { viewModel.updateIngredient(index, it) },
                        label = { Text(stringResource(R.string.review_ingredient_label, index + 1)) },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                    )
                    IconButton(onClick = { viewModel.removeIngredient(index) }) {
                        Icon(Icons.Rounded.Delete, stringResource(R.string.review_remove))
                    }
                }
            }
        }
        OutlinedButton(onClick = viewModel::addIngredient) {
            Icon(Icons.Rounded.Add, null)
            Text(stringResource(R.string.review_add_ingredient), modifier = Modifier.padding(start = 8.dp))
        }

        Text(stringResource(R.string.review_instructions_label), style = MaterialTheme.typography.titleMedium)
        // Steps are keyed the same way as ingredients, through stepIds with an index fallback.
        recipe.recipeInstructions.forEachIndexed { index, step ->
            key(state.stepIds.getOrNull(index) ?: index.toLong()) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = step.name,
                            onValueChange = { viewModel.updateStep(index, it, step.text) },
                            label = { Text(stringResource(R.string.review_step_name_label)) },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                        )
                        OutlinedTextField(
                            value = step.text,
                            onValueChange = { viewModel.updateStep(index, step.name, it) },
                            label = { Text(stringResource(R.string.review_step_text_label)) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        OutlinedButton(onClick = { viewModel.removeStep(index) }) {
                            Icon(Icons.Rounded.Delete, null)
                            Text(
                                stringResource(R.string.review_remove),
                                modifier = Modifier.padding(start = 8.dp),
                            )
                        }
                    }
                }
            }
        }
        OutlinedButton(onClick = viewModel::addStep) {
            Icon(Icons.Rounded.Add, null)
            Text(stringResource(R.string.review_add_step), modifier = Modifier.padding(start = 8.dp))
        }

        Text(stringResource(R.string.review_photo_heading), style = MaterialTheme.typography.titleMedium)
        // Starting a photo is disabled while publishing or regenerating the recipe. Cancelling a
        // running generation is not affected by this flag, because PhotoSection does not apply it
        // to the cancel button.
        PhotoSection(
            image = state.image,
            generating = state.isGeneratingImage,
            failure = state.imageFailure,
            enabled = !state.isPublishing && !state.isRegenerating,
            onGenerate = viewModel::generateImage,
            onCancel = viewModel::cancelImageGeneration,
        )

        // A failure is shown only while the state holds it. Clearing it is left to the view model.
        state.mealieFailure?.let { failure ->
            Text(
                text = mealieFailureText(failure),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        state.geminiFailure?.let { failure ->
            Text(
                text = geminiFailureText(failure),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }

        // One flag disables both actions while either is running, so a publish and a regeneration
        // cannot be started together from this form.
        val blocked = state.isPublishing || state.isRegenerating
        Button(
            onClick = viewModel::publish,
            enabled = !blocked,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // While publishing, the label becomes a spinner plus status text, and announcedStatus
            // is applied to that text.
            if (state.isPublishing) {
                CircularProgressIndicator(modifier = Modifier.inlineSpinner())
                Text(
                    stringResource(R.string.review_publishing),
                    modifier = Modifier.announcedStatus(),
                )
            } else {
                Text(stringResource(R.string.review_publish))
            }
        }
        OutlinedButton(
            onClick = viewModel::regenerate,
            enabled = !blocked,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(Icons.Rounded.Refresh, null)
            Text(stringResource(R.string.review_regenerate), modifier = Modifier.padding(start = 8.dp))
        }
    }
}

/** The post-publish screen: "done", then an opt-in for the recipe's photo. */
@Composable
private fun PublishedConfirmation(
    innerPadding: PaddingValues,
    name: String,
    slug: String,
    canAddPhoto: Boolean,
    isUploadingPhoto: Boolean,
    isGeneratingPhoto: Boolean,
    recordedPhotoInMealie: Boolean?,
    hasLocalPhoto: Boolean,
    photoFailure: GeminiFailure?,
    onCancelGeneration: () -> Unit,
    onRegeneratePhoto: () -> Unit,
    onAddPhoto: () -> Unit,
    onStartNew: () -> Unit,
) {
    // Sections stack in a fixed order: title, body, generation progress, photo failure, upload
    // progress, attachment outcome, retry offer, start-new button. Several can show at once, for
    // example a failure with its regenerate button next to an upload spinner.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            stringResource(R.string.review_published_title),
            style = MaterialTheme.typography.headlineMedium,
        )
        // The body string is formatted with the published name and slug as its two arguments.
        Text(stringResource(R.string.review_published_body, name, slug))

        if (isGeneratingPhoto) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.inlineSpinner())
                Text(
                    stringResource(R.string.review_creating_photo),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f),
                )
                OutlinedButton(onClick = onCancelGeneration) {
                    Text(stringResource(R.string.review_cancel_photo))
                }
            }
        }
        // A failure keeps its regenerate button visible even while a new generation runs, because
        // this block does not check isGeneratingPhoto.
        photoFailure?.let { failure ->
            Text(
                text = geminiFailureText(failure),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
            OutlinedButton(onClick = onRegeneratePhoto, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.review_regenerate_photo))
            }
        }
        if (isUploadingPhoto) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.inlineSpinner())
                Text(
                    stringResource(R.string.review_uploading_photo),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // Whether the photo reached Mealie; hidden while a local copy remains or an
        // upload is still running.
        if (!hasLocalPhoto && !isUploadingPhoto) {
            // The three states are handled separately: true confirms the attachment, false shows
            // an error-coloured loss message, and null shows nothing.
            when (recordedPhotoInMealie) {
                true ->
                    Text(
                        stringResource(R.string.review_published_photo_attached),
                        style = MaterialTheme.typography.bodySmall,
                    )
                false ->
                    Text(
                        stringResource(R.string.review_published_photo_lost),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                null -> Unit
            }
        }

        // The local photo was not attached; offer to add it again.
        if (canAddPhoto) {
            Text(
                stringResource(R.string.review_published_photo_failed),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
            OutlinedButton(onClick = onAddPhoto, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.review_retry_photo))
            }
        }

        // Goes through the caller's lambda, which may ask for confirmation instead of leaving
        // immediately.
        Button(onClick = onStartNew, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.review_start_new))
        }
    }
}

/**
 * The photo area of the form: the decoded photo, generation progress with a cancel
 * control, or the generate button, followed by any generation failure.
 */
@Composable
private fun PhotoSection(
    image: GeneratedImage?,
    generating: Boolean,
    failure: GeminiFailure?,
    enabled: Boolean,
    onGenerate: () -> Unit,
    onCancel: () -> Unit,
) {
    // Remembered so a recomposition does not re-decode the same payload.
    val bitmap = remember(image) {
        // decodeByteArray returns null for bytes it cannot decode, so bitmap is null for both a
        // missing image and an undecodable one. remember compares its key by equality, so the
        // decode runs again only when a different image value arrives.
        image?.let { BitmapFactory.decodeByteArray(it.bytes, 0, it.bytes.size)?.asImageBitmap() }
    }

    bitmap?.let {
        Image(
            bitmap = it,
            contentDescription = stringResource(R.string.review_photo_description),
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth,
        )
    }

    // Generating replaces the generate button with progress and cancel. The enabled flag gates
    // only the generate button.
    if (generating) {
        // Non-modal placeholder: the form stays editable while the request runs.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            CircularProgressIndicator(modifier = Modifier.inlineSpinner())
            Text(
                stringResource(R.string.review_creating_photo),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            OutlinedButton(onClick = onCancel) { Text(stringResource(R.string.review_cancel_photo)) }
        }
    } else {
        OutlinedButton(
            onClick = onGenerate,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                stringResource(
                    if (bitmap != null) R.string.review_regenerate_photo else R.string.review_create_photo,
                ),
            )
        }

        // The payload could not be decoded into an image; say so rather than show nothing.
        if (image != null && bitmap == null) {
            Text(
                text = stringResource(R.string.review_photo_undecodable),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        } else if (image == null && failure == null) {
            // The explanatory note appears only when there is no image and no failure. With a
            // failure present, that failure's message below takes its place.
            Text(
                text = stringResource(R.string.review_photo_note),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    // Shown in both branches, so a failure message can sit under the progress row while a new
    // generation runs.
    failure?.let {
        Text(
            text = geminiFailureText(it),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
        )
    }
}

/**
 * A full-width outlined field whose label comes from a string resource id. It holds no state of
 * its own, so it always shows the value the caller passes in.
 */
@Composable
private fun Field(
    labelRes: Int,
    value: String,
    onValueChange: (String) -> Unit,
    singleLine: Boolean = true,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(labelRes)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = singleLine,
    )
}
