@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * The app's settings and wallpaper configuration, kept in its single Preferences DataStore.
 * Settings are numbered as the settings screen stores them: 0 video audio, 1 dark mode, 2 double
 * tap to pause, 3 play off screen, 7 image scaling, 10 video scaling.
 */
class UserPreferencesRepository(@JvmField val dataStore: DataStore<Preferences>) {

    /** Applies [block] (a suspend edit of the mutable preferences) to the stored preferences. */
    fun update(block: Any?, continuation: Continuation<Any?>): Any? =
        WallpaperSettingsCoroutine(this, block, null, 24).invoke(null, continuation)

    suspend fun edit(block: suspend (MutablePreferences) -> Unit) {
        awaitCps { update(block, it) }
    }

    suspend fun editSettings(transform: (WallpaperSettings) -> WallpaperSettings) = edit { preferences ->
        val format = SettingsFormats.DEFAULT
        preferences[WALLPAPER_SETTINGS] = format.encode(transform(format.decode(preferences[WALLPAPER_SETTINGS])))
    }

    /** Makes a just imported file the active media of its kind. */
    suspend fun setActiveMedia(path: String, kind: MediaKind) = editSettings { settings ->
        val active = ScreenConfig.copy(settings.activeConfig, null, null, path, null, 11)
        val option = if (kind == MediaKind.IMAGE) MediaKindOption.IMAGE else MediaKindOption.VIDEO
        StateMachineTask(option, null, 8).invoke(WallpaperSettings.copy(settings, null, null, active, null, null, null, 59), null) as WallpaperSettings
    }

    /** Applies the active media to [screen] when it is of [kind]. */
    suspend fun commitActive(kind: MediaKind, screen: ScreenType) = editSettings { settings ->
        if (settings.activeConfig.kind == kind) StateMachineTask(screen, null, 6).invoke(settings, null) as WallpaperSettings else settings
    }

    companion object {
        @JvmField val WALLPAPER_SETTINGS = stringPreferencesKey("wallpaper_settings")
        private val NAMES = mapOf(
            0 to "video_audio", 1 to "dark_mode", 2 to "double_tap_to_pause", 3 to "play_offscreen",
            7 to "image_scaling", 10 to "video_scaling"
        )

        @JvmStatic fun booleanKey(key: Int) = booleanPreferencesKey(NAMES.getValue(key))

        @JvmStatic fun stringKey(key: Int) = stringPreferencesKey(NAMES.getValue(key))

        @JvmStatic fun userPreferences(preferences: Preferences) = UserPreferences(
            preferences[booleanKey(1)] ?: false,
            preferences[stringKey(7)]?.let { FitMode.valueOf(it) } ?: FitMode.FIT_CROP,
            preferences[booleanKey(0)] ?: false,
            preferences[booleanKey(2)] ?: true,
            preferences[booleanKey(3)] ?: false,
            preferences[stringKey(10)]?.let { ManualFitMode.valueOf(it) } ?: ManualFitMode.FIT_CROP
        )
    }
}

/** DataStore.updateData for code that passes its continuation explicitly. */
@Suppress("UNCHECKED_CAST")
fun DataStore<Preferences>.updateData(edit: PreferencesEdit, continuation: Continuation<Any?>): Any? =
    bridge(continuation) { updateData(edit as suspend (Preferences) -> Preferences) }

/** The values the settings screen shows. */
data class UserPreferences(
    val darkMode: Boolean,
    val imageScaling: ImageScaleType,
    val videoAudio: Boolean,
    val doubleTapToPause: Boolean,
    val playOffscreen: Boolean,
    val videoScaling: VideoScaleType
)

/** What a video engine plays by. */
data class VideoSettings(
    @JvmField val scaleType: VideoScaleType,
    @JvmField val audio: Boolean,
    @JvmField val doubleTapToPause: Boolean,
    @JvmField val playOffscreen: Boolean
)

/**
 * One value read from the preferences: 1 dark mode, 2 image settings, 7 video settings, 9 the
 * imported files the configuration refers to.
 */
class MappedPreferencesFlow(data: Flow<Preferences>, variant: Int) : Flow<Any?> by data.map({ preferences ->
    val user = UserPreferencesRepository.userPreferences(preferences)
    when (variant) {
        1 -> user.darkMode
        2 -> FitSettings(user.imageScaling)
        7 -> VideoSettings(user.videoScaling, user.videoAudio, user.doubleTapToPause, user.playOffscreen)
        else -> SettingsFormats.DEFAULT.decode(preferences[UserPreferencesRepository.WALLPAPER_SETTINGS]).mediaPaths()
    }
})

/** The media an engine of [type] shows, read from the stored configuration. */
class WallpaperSettingsFlow(data: Flow<Preferences>, preview: Boolean, type: WallpaperType, format: SettingsFormats) :
    Flow<Any?> by data.map({ format.decode(it[UserPreferencesRepository.WALLPAPER_SETTINGS]).mediaFor(preview, type) })

/** Edits a mutable copy of the preferences with [block], as DataStore's edit does. */
class PreferencesEdit(
    @JvmField val block: (Any?, Any?) -> Any?,
    completion: Continuation<Any?>?,
    @JvmField val variant: Int
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @JvmField var label = 0
    @JvmField var preferences: Any? = null
    @JvmField var copy: MutablePreferences? = null

    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation<*>) as PreferencesEdit).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PreferencesEdit(block, completion as Continuation<Any?>, variant).also { it.preferences = value }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                val mutable = (preferences as Preferences).toMutablePreferences()
                copy = mutable
                label = 1
                if (block.invoke(mutable, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            1 -> result.getOrThrow()
            else -> Failures.illegalState(RESUME_BEFORE_INVOKE)
        }
        return copy!!.toPreferences()
    }
}

/** Stores an enum setting under preference number [key]. */
class ValueSettingUpdate(@JvmField val value: Any, completion: Continuation<Any?>?, @JvmField val key: Int) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @JvmField var preferences: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation<*>) as ValueSettingUpdate).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ValueSettingUpdate(this.value, completion as Continuation<Any?>, key).also { it.preferences = value }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        (preferences as MutablePreferences)[UserPreferencesRepository.stringKey(key)] = (value as Enum<*>).name
        return Unit
    }
}

/** Stores a boolean setting under preference number [key]. */
class BooleanSettingUpdate(@JvmField val enabled: Boolean, completion: Continuation<Any?>?, @JvmField val key: Int) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @JvmField var preferences: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation<*>) as BooleanSettingUpdate).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        BooleanSettingUpdate(enabled, completion as Continuation<Any?>, key).also { it.preferences = value }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        (preferences as MutablePreferences)[UserPreferencesRepository.booleanKey(key)] = enabled
        return Unit
    }
}

/** first, firstOrNull, distinctUntilChanged, conflate, delay and withContext. */
object CoroutineHelpers {
    @JvmStatic fun first(flow: Flow<*>, continuation: Continuation<Any?>): Any? = bridge(continuation) { flow.first() }

    @JvmStatic fun firstOrNull(flow: Flow<*>, continuation: Continuation<Any?>): Any? = bridge(continuation) { flow.firstOrNull() }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun distinctUntilChanged(flow: Flow<*>): Flow<Any?> = (flow as Flow<Any?>).distinctUntilChanged()

    /** Only the latest value waits while the collector is busy. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun buffered(flow: Flow<*>): Any = CollectableFlow((flow as Flow<Any?>).conflate())

    @JvmStatic fun delay(millis: Long, continuation: Continuation<Any?>): Any? = bridge(continuation) { kotlinx.coroutines.delay(millis) }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun withContext(context: CoroutineContext, block: Function2<*, *, *>, continuation: Continuation<Any?>): Any? =
        bridge(continuation) { kotlinx.coroutines.withContext(context, block as suspend CoroutineScope.() -> Any?) }
}

/** A flow collected with an explicit continuation. */
open class CollectableFlow(flow: Flow<Any?>) : Flow<Any?> by flow {
    fun collect(collector: CpsFlowCollector, continuation: Continuation<Any?>): Any? =
        bridge(continuation) { collect(collector as FlowCollector<Any?>) }
}

/** kotlinx combine of two flows with [transform]. */
@Suppress("UNCHECKED_CAST")
class CombinedFlow(first: Flow<Any?>, second: Flow<Any?>, transform: CombineTransform, variant: Int) :
    CollectableFlow(combine(first, second, transform as suspend (Any?, Any?) -> Any?))

/** The combine transform: pairs the settings with the media (variant 0 image, 2 video). */
class CombineTransform(arity: Int, completion: Continuation<Any?>?, @JvmField val variant: Int) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(settings: Any?, media: Any?, continuation: Any?): Any? = Pair(settings, media)
}

/** The engines' collector is WallpaperLambda under another name. */
typealias ForwardingCollector = WallpaperLambda
