/*
 * Handles the picker screen. Button clicks launch a content pick, the result callback hands the
 * Uri to PickerViewModel.pick, and pick runs an import task in viewModelScope. The import copies
 * the file under files/import, stores it as the active media and pushes events into a buffered
 * channel. PickerTask collects those events in the fragment's view lifecycle and hands each one to
 * a WallpaperLambda collector.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravobex.livewallpaper.ui.FragmentPicker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

// The picker screen's logic: import a picked image or video and ask for the wallpaper chooser.

sealed interface PickerEvent

/** Open the live-wallpaper chooser on the image (ordinal 0) or video (1) service. */
class SetWallpaperEvent(@JvmField val type: WallpaperType) : PickerEvent

/**
 * IMAGE_OPEN or VIDEO_OPEN is sent when the picked Uri cannot be checked or opened. IMPORT is sent
 * when writing the copy throws an IOException.
 */
class PickerErrorEvent(@JvmField val error: Error) : PickerEvent {
    enum class Error { IMAGE_OPEN, VIDEO_OPEN, IMPORT }
}

/**
 * Both aliases name PickerViewModel itself, which importMedia passes as this to the variant 25 and
 * variant 4 tasks.
 */
typealias ImportCleaner = PickerViewModel
typealias ImageUriChecker = PickerViewModel

class ImportRequest(@JvmField val importer: PickerViewModel.Importer)

/**
 * Imports a picked file into files/import/image or files/import/video, makes it the active media,
 * deletes the imports nothing refers to any more and asks for the wallpaper chooser.
 */
class PickerViewModel(@JvmField val repository: UserPreferencesRepository, @JvmField val context: Context) : ViewModel() {
    @JvmField val contentResolver: ContentResolver = context.contentResolver
    /**
     * Events sent while nothing collects wait in the buffer. send suspends only once the buffer is
     * full.
     */
    private val eventChannel = Channel<PickerEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to just one collector, even when several are collecting.
     */
    val events: Flow<PickerEvent> = eventChannel.receiveAsFlow()

    /** Imports [uri] as [kind]; a cancelled pick (null) does nothing. */
    @Suppress("UNCHECKED_CAST")
    fun pick(uri: Uri?, kind: MediaKind) {
        // GetContent yields null when the pick is cancelled, and so does a video result without
        // data.
        if (uri == null) return
        val task = WallpaperSettingsCoroutine(ImportRequest(Importer(kind)), uri, null, 15)
        // Running in viewModelScope lets the import outlive the fragment's view, and the import is
        // cancelled when the view model is cleared.
        viewModelScope.launch(block = task as suspend CoroutineScope.() -> Unit)
    }

    inner class Importer(private val kind: MediaKind) {
        /**
         * bridge starts the suspend import with the continuation that the variant 15 task passes
         * explicitly.
         */
        fun importUri(uri: Uri, continuation: Continuation<Any?>): Any? = bridge(continuation) { importMedia(uri, kind) }
    }

    private suspend fun importMedia(uri: Uri, kind: MediaKind) {
        // The error is chosen by kind, so a video that cannot be opened reports VIDEO_OPEN.
        val openError = if (kind == MediaKind.IMAGE) PickerErrorEvent.Error.IMAGE_OPEN else PickerErrorEvent.Error.VIDEO_OPEN
        // Only images go through this preliminary variant 25 task on IO. Any result other than
        // true, including null, reports IMAGE_OPEN and stops the import.
        if (kind == MediaKind.IMAGE && runTask(WallpaperSettingsCoroutine(this, uri, null, 25)) != true) {
            return eventChannel.send(PickerErrorEvent(openError))
        }
        // runCatching turns an exception from openInputStream into null, so a thrown error and a
        // null stream both report the open error.
        val input = withContext(Dispatchers.IO) { runCatching { contentResolver.openInputStream(uri) }.getOrNull() }
            ?: return eventChannel.send(PickerErrorEvent(openError))
        val directory = File(context.filesDir, "import/" + kind.name.lowercase())
        // The name is the lowercased kind, a dash and the current epoch milliseconds, for example
        // image- followed by that number.
        val file = File(directory, kind.name.lowercase() + "-" + System.currentTimeMillis())
        try {
            withContext(Dispatchers.IO) {
                directory.mkdirs()
                StateMachineTask(file, input, null).invoke(null, null)
            }
        } catch (e: IOException) {
            // The partial file is removed before IMPORT is reported, so a failed import leaves
            // nothing behind.
            file.delete()
            return eventChannel.send(PickerErrorEvent(PickerErrorEvent.Error.IMPORT))
        }
        // The path is stored first, so the repository already refers to the new file when the
        // variant 4 task runs with that path.
        repository.setActiveMedia(file.path, kind)
        runTask(WallpaperSettingsCoroutine(this, file.path, null, 4))
        // The chooser request comes last and is sent only after every earlier step succeeded.
        eventChannel.send(SetWallpaperEvent(kind))
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun runTask(task: Any): Any? =
        withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Any?)
}

/** In the picker view's lifecycle (variant 1): shows the view model's events. */
class PickerTask(@JvmField val fragment: FragmentPicker, completion: Continuation<Any?>?, @JvmField val variant: Int) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    /**
     * 0 means the first run. 1 means resumed after the event collection suspended.
     */
    @JvmField var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation<*>) as PickerTask).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = PickerTask(fragment, completion as Continuation<Any?>, variant)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                val events = (fragment.viewModel.value as PickerViewModel).events
                label = 1
                // The events flow is collected with a WallpaperLambda of variant 2 as its
                // collector. If the collection suspends, this frame returns and later resumes at
                // label 1.
                if (bridge(this) { events.collect(WallpaperLambda(2, fragment)) } === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            // On resume, a failure of the collection is rethrown here.
            1 -> result.getOrThrow()
            else -> Failures.illegalState(RESUME_BEFORE_INVOKE)
        }
        return Unit
    }
}

/** The picker's activity-result contracts: 0 starts an activity for its result, 2 gets content. */
@Suppress("UNCHECKED_CAST")
class PickerContract(@JvmField val variant: Int) : ActivityResultContract<Any?, Any?>() {
    /**
     * Variant 0 selects StartActivityForResult, and every other variant selects GetContent.
     */
    private val contract = (if (variant == 0) ActivityResultContracts.StartActivityForResult() else ActivityResultContracts.GetContent())
        as ActivityResultContract<Any?, Any?>

    override fun createIntent(context: Context, input: Any?): Intent = contract.createIntent(context, input)

    override fun parseResult(resultCode: Int, intent: Intent?): Any? = contract.parseResult(resultCode, intent)
}

/** Results of the picker's launchers: 0 a picked image, 1 a picked video, 2 the chooser closed. */
class PickerResultCallback(@JvmField val picker: FragmentPicker, @JvmField val variant: Int) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        val viewModel = picker.viewModel.value as PickerViewModel
        when (variant) {
            0 -> viewModel.pick(result as Uri?, MediaKind.IMAGE)
            // A missing result intent or a missing Uri gives null, which pick ignores. Variant 2
            // matches no branch, so a closed chooser does nothing here.
            1 -> viewModel.pick((result as ActivityResult).data?.data, MediaKind.VIDEO)
        }
    }
}

/** The picker's buttons: 0 picks a video, 1 an image. */
class ButtonClickListener(@JvmField val picker: FragmentPicker, @JvmField val variant: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (variant == 0) {
            // The video pick sends a full GET_CONTENT intent limited to openable video, while the
            // image pick passes only the MIME type.
            picker.videoPicker.launch(Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE))
        } else {
            picker.imagePicker.launch("image/*")
        }
    }
}
