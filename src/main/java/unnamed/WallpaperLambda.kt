/*
 * Handles each value a flow emits, casting captured to what the variant needs. Variant 0 reloads a
 * MediaViewModel, 1 forwards to a producer's channel and 2 reacts to picker events. Variant 3 and
 * the else branch rebuild an image or a video renderer on a wallpaper engine, and 4 applies a
 * controller state. Where a suspending call returns the suspend marker, it is passed back, so the
 * collecting flow waits on the given continuation before the next value. The casts of value and
 * captured throw ClassCastException when the variant and the captured object do not match.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.ImageDecoder
import android.graphics.Movie
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import com.dravobex.livewallpaper.R
import com.dravobex.livewallpaper.service.ImageWallpaperService
import com.dravobex.livewallpaper.service.VideoWallpaperService
import com.dravobex.livewallpaper.ui.FragmentPicker
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Flow collectors merged into one class; variant selects which one runs on each emitted value.
class WallpaperLambda(
    @JvmField val variant: Int,
    @JvmField val captured: Any?
) : CpsFlowCollector {
    /**
     * Only the branches for variants 0, 1 and 4 can return the suspend marker; every other path
     * ends with Unit.
     */
    override fun emitCps(value: Any?, continuation: Continuation<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                val viewModel = captured as MediaViewModel
                // A value emitted while uiState holds LoadingState is dropped rather than starting
                // another load; otherwise load runs with true and the caller's continuation.
                if (viewModel.uiState.value !is LoadingState) {
                    val result = MediaViewModel.load(viewModel, true, continuation)
                    if (result == suspended) return result
                }
            }
            1 -> {
                val collector = captured as ProducerCoroutine
                // A null value is replaced by NULL before it is passed on to collector.channel.
                val element = value ?: NULL
                // If send suspends, the marker goes back to the flow, which resumes through
                // continuation once send completes.
                if (collector.channel.send(continuation, element) == suspended) return suspended
            }
            2 -> {
                val event = value as PickerEvent
                val picker = captured as FragmentPicker
                if (event is SetWallpaperEvent) {
                    // Ordinal 0 picks the image service and 1 the video service; any other ordinal
                    // fails in BranchErrors.noMatch() without launching anything.
                    val serviceClass = when (event.type.ordinal) {
                        0 -> ImageWallpaperService::class.java
                        1 -> VideoWallpaperService::class.java
                        else -> {
                            BranchErrors.noMatch()
                            return null
                        }
                    }
                    // If no activity handles the change-live-wallpaper action, the exception is
                    // caught and a message is shown on picker.requireView() instead.
                    try {
                        val launcher = picker.setWallpaperLauncher
                        val intent = Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")
                        // The component pairs requireContext() with the chosen service class, and
                        // the launch goes through the fragment's setWallpaperLauncher.
                        intent.putExtra(
                            "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                            ComponentName(picker.requireContext(), serviceClass)
                        )
                        launcher.launch(intent)
                    } catch (e: ActivityNotFoundException) {
                        Snackbar.make(picker.requireView(), "could not set wallpaper", Snackbar.LENGTH_LONG).show()
                    }
                } else if (event is PickerErrorEvent) {
                    // The error ordinal picks the message, so ordinal 2 shows
                    // R.string.error_import; any other ordinal ends in noMatch and nothing is
                    // shown.
                    val messageId = when (event.error.ordinal) {
                        0 -> R.string.error_image_open
                        1 -> R.string.error_video_open
                        2 -> R.string.error_import
                        else -> {
                            BranchErrors.noMatch()
                            return null
                        }
                    }
                    val view = picker.requireView()
                    Snackbar.make(view, view.resources.getText(messageId), Snackbar.LENGTH_LONG).show()
                } else {
                    BranchErrors.noMatch()
                    return null
                }
            }
            3 -> {
                // The pair carries settings first and media second, and either may be null.
                val pair = value as Pair<*, *>
                val settings = pair.first as ImageSettings?
                val media = pair.second as WallpaperMedia?
                val engine = captured as ImageWallpaperEngine
                // Stored before any early return, so the engine keeps the newest settings even
                // when this value is skipped below.
                engine.settings = settings
                val sdk = Build.VERSION.SDK_INT
                // From Android 14 on, the value is skipped unless media?.target equals
                // WallpaperTarget.fromFlags(engine.wallpaperFlags); older versions always
                // continue.
                if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    media?.target != WallpaperTarget.fromFlags(engine.wallpaperFlags)
                ) {
                    return Unit
                }
                (engine.surfaceHolder ?: return Unit).apply {
                    media?.let { wallpaper ->
                        val file = File(wallpaper.path)
                        if (file.exists()) {
                            // The current renderer is released before a new one is built, while a
                            // missing file or null media only releases it.
                            engine.releaseRenderer()
                            // ImageDecoder is available from Android P on, Movie is used before that
                            val renderer = if (sdk >= Build.VERSION_CODES.P) {
                                // settings!! throws NullPointerException when the pair carried
                                // media together with null settings.
                                ImageRenderer(this, file, settings!!, 0)
                            } else {
                                ImageRenderer(this, file, settings!!, 1)
                            }
                            // Mode 0 decodes with ImageDecoder, and any other mode reads the file
                            // as a Movie.
                            when (renderer.mode) {
                                0 -> {
                                    val source = ImageDecoder.createSource(renderer.file)
                                    try {
                                        val decode = DecodeDrawableLambda(source, null, 0) as suspend CoroutineScope.() -> Any?
                                        val drawable = runBlocking(Dispatchers.IO, decode) as Drawable?
                                        renderer.content = drawable
                                        // An animated image loops forever once started, while a
                                        // still image is only stored as content.
                                        if (drawable is AnimatedImageDrawable) {
                                            drawable.repeatCount = AnimatedImageDrawable.REPEAT_INFINITE
                                            drawable.start()
                                        }
                                    } catch (e: IOException) {
                                        // Only IOException is caught here; it is reported and the
                                        // renderer is released.
                                        ErrorReporter.instance().report(e)
                                        renderer.release()
                                    }
                                }
                                else -> {
                                    // runCatching catches any Throwable from opening or decoding
                                    // the file, which is then reported and logged rather than
                                    // rethrown.
                                    runCatching {
                                        FileInputStream(renderer.file).use { stream ->
                                            renderer.content = Movie.decodeStream(stream)
                                        }
                                    }.exceptionOrNull()?.let { error ->
                                        ErrorReporter.instance().report(error)
                                        Log.e("LegacyImageRenderer", "Failed to load image content", error)
                                    }
                                }
                            }
                            // Runs after either decode path, whether or not content was loaded,
                            // and the renderer is stored in the engine after start.
                            renderer.prepare()
                            renderer.start()
                            engine.renderer = renderer
                        } else {
                            engine.releaseRenderer()
                        }
                    } ?: engine.releaseRenderer()
                }
            }
            4 -> {
                val state = value as ControllerState
                val controller = captured as StateController
                // lastState is stored for every value, before the reset check.
                controller.lastState = state
                if (controller.needsReset) {
                    // Cleared before reset() runs, so the next value does not reset again unless
                    // the flag is set anew.
                    controller.needsReset = false
                    controller.reset()
                }
                // apply gets the current config value with UpdateCategory.GENERAL, and a suspended
                // apply holds the flow until it resumes.
                val result = StateController.apply(controller, state.config.value, UpdateCategory.GENERAL, continuation)
                if (result == suspended) return result
            }
            else -> {
                val pair = value as Pair<*, *>
                val settings = pair.first as VideoSettings?
                val media = pair.second as WallpaperMedia?
                val engine = captured as VideoWallpaperEngine
                // Same settings store, Android 14 target check and surface check as the image
                // branch.
                engine.settings = settings
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    media?.target != WallpaperTarget.fromFlags(engine.wallpaperFlags)
                ) {
                    return Unit
                }
                (engine.surfaceHolder ?: return Unit).apply {
                    if (media == null) {
                        engine.releaseRenderer()
                    } else {
                        val file = File(media.path)
                        if (file.exists()) {
                            engine.releaseRenderer()
                            // settings may be null here, unlike in the image branch, and the
                            // options are copied from the engine before prepare.
                            val renderer = VideoRenderer(engine.context, this, file, settings)
                            renderer.options = engine.options
                            renderer.prepare()
                            // A failing start releases the renderer and is reported rather than
                            // leaving emitCps; the next line stores the renderer in the engine
                            // either way.
                            try { renderer.start() } catch (e: Exception) { renderer.release(); ErrorReporter.instance().report(e) }
                            engine.renderer = renderer
                        } else {
                            engine.releaseRenderer()
                        }
                    }
                }
            }
        }
        return Unit
    }
}
