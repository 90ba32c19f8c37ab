package unnamed

import android.app.WallpaperManager
import com.dravobex.livewallpaper.R
import org.json.JSONArray
import org.json.JSONObject

// The stored wallpaper configuration: which imported file each screen shows, and its edits.

typealias WallpaperType = MediaKind
typealias WallpaperMedia = ScreenConfig
typealias ImageSettings = FitSettings
typealias ImageScaleType = FitMode
typealias VideoScaleType = ManualFitMode

enum class WallpaperTarget {
    SYSTEM, LOCK;

    companion object {
        /** The screen of an engine's wallpaper flags: the lock screen only when it is lock alone. */
        @JvmStatic fun fromFlags(flags: Int): WallpaperTarget =
            if (flags == WallpaperManager.FLAG_LOCK) LOCK else SYSTEM
    }
}

enum class ScreenType { SYSTEM, LOCK }

enum class MediaKind { IMAGE, VIDEO }

enum class MediaKindOption { IMAGE, VIDEO }

enum class MediaFilter { NONE, IMAGE, VIDEO }

enum class MediaFilterOption { NONE, IMAGE, VIDEO }

enum class FitOption { FIT_CROP, FIT_TO_SCREEN, CENTER, ORIGINAL }

enum class ManualFitOption { FIT_CROP, FIT_TO_SCREEN, ORIGINAL }

/** How an image fills the screen: cropped to fill, stretched, fitted inside, or at its own size. */
enum class FitMode(private val label: Int) {
    FIT_CROP(R.string.scale_fit_crop),
    FIT_TO_SCREEN(R.string.scale_fit_to_screen),
    CENTER(R.string.scale_center),
    ORIGINAL(R.string.scale_original);

    fun labelRes(): Int = label

    companion object {
        @JvmField val entriesList: List<FitMode> = values().toList()
    }
}

/** How a video fills the screen. */
enum class ManualFitMode(private val label: Int) {
    FIT_CROP(R.string.scale_fit_crop),
    FIT_TO_SCREEN(R.string.scale_fit_to_screen),
    ORIGINAL(R.string.scale_original);

    fun labelRes(): Int = label

    companion object {
        @JvmField val entriesList: List<ManualFitMode> = values().toList()
    }
}

data class FitSettings(@JvmField val mode: FitMode = FitMode.FIT_CROP)

data class ManualSettings(
    @JvmField val enabled: Boolean = false,
    @JvmField val mode: ManualFitMode = ManualFitMode.FIT_CROP
) {
    companion object {
        /** Data-class copy with a mask: bit i set keeps component i. */
        @JvmStatic fun copy(settings: ManualSettings, enabled: Boolean?, mode: ManualFitMode?, mask: Int) =
            ManualSettings(
                if (mask and 1 != 0) settings.enabled else enabled!!,
                if (mask and 2 != 0) settings.mode else mode!!
            )
    }
}

/** One screen's media: the screen it is for, a filter, the imported file and its kind. */
data class ScreenConfig(
    @JvmField val target: WallpaperTarget = WallpaperTarget.SYSTEM,
    @JvmField val filter: MediaFilter = MediaFilter.NONE,
    @JvmField val path: String? = null,
    @JvmField val kind: MediaKind = MediaKind.IMAGE
) {
    companion object {
        @JvmStatic fun copy(config: ScreenConfig, target: WallpaperTarget?, filter: MediaFilter?, path: String?, kind: MediaKind?, mask: Int) =
            ScreenConfig(
                if (mask and 1 != 0) config.target else target!!,
                if (mask and 2 != 0) config.filter else filter!!,
                if (mask and 4 != 0) config.path else path,
                if (mask and 8 != 0) config.kind else kind!!
            )
    }
}

object ScreenConfigLookup {
    /** The media of a config, or null when it holds none. */
    @JvmStatic fun lookup(config: ScreenConfig): String? = config.path
}

/**
 * The media stored for each screen, the active (picked, not yet applied) media and the fit
 * settings.
 */
data class WallpaperSettings(
    @JvmField val version: Int = 1,
    @JvmField val screenConfigs: List<ScreenConfig> = emptyList(),
    @JvmField val activeConfig: ScreenConfig = ScreenConfig(),
    @JvmField val fitSettings: FitSettings = FitSettings(),
    @JvmField val manualSettings: ManualSettings = ManualSettings(),
    @JvmField val updatedAt: Long = 0L
) {
    /** The media an engine of [type] shows: the active media in a preview, else the last applied one. */
    fun mediaFor(preview: Boolean, type: MediaKind): ScreenConfig? =
        if (preview) activeConfig.takeIf { it.path != null && it.kind == type }
        else screenConfigs.lastOrNull { it.path != null && it.kind == type }

    /** Every imported file that the configuration still refers to. */
    fun mediaPaths(): List<String> = (screenConfigs + activeConfig).mapNotNull { it.path }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic fun copy(
            settings: WallpaperSettings, version: Int?, screenConfigs: List<*>?, activeConfig: ScreenConfig?,
            fitSettings: FitSettings?, manualSettings: ManualSettings?, updatedAt: Long?, mask: Int
        ) = WallpaperSettings(
            if (mask and 1 != 0) settings.version else version!!,
            if (mask and 2 != 0) settings.screenConfigs else screenConfigs as List<ScreenConfig>,
            if (mask and 4 != 0) settings.activeConfig else activeConfig!!,
            if (mask and 8 != 0) settings.fitSettings else fitSettings!!,
            if (mask and 16 != 0) settings.manualSettings else manualSettings!!,
            if (mask and 32 != 0) settings.updatedAt else updatedAt!!
        )
    }
}

/** The plain JSON encoding that stores a [WallpaperSettings] in the preferences. */
class SettingsFormats {
    fun encode(settings: WallpaperSettings): String = JSONObject()
        .put("version", settings.version)
        .put("screenConfigs", JSONArray(settings.screenConfigs.map { encode(it) }))
        .put("activeConfig", encode(settings.activeConfig))
        .put("fit", settings.fitSettings.mode.name)
        .put("manualEnabled", settings.manualSettings.enabled)
        .put("manualMode", settings.manualSettings.mode.name)
        .put("updatedAt", settings.updatedAt)
        .toString()

    /** Decodes stored text; nothing stored yet gives the empty configuration. */
    fun decode(text: String?): WallpaperSettings {
        if (text == null) return WallpaperSettings()
        val json = JSONObject(text)
        val configs = json.getJSONArray("screenConfigs")
        return WallpaperSettings(
            json.getInt("version"),
            (0 until configs.length()).map { decodeConfig(configs.getJSONObject(it)) },
            decodeConfig(json.getJSONObject("activeConfig")),
            FitSettings(FitMode.valueOf(json.getString("fit"))),
            ManualSettings(json.getBoolean("manualEnabled"), ManualFitMode.valueOf(json.getString("manualMode"))),
            json.getLong("updatedAt")
        )
    }

    private fun encode(config: ScreenConfig) = JSONObject()
        .put("target", config.target.name)
        .put("filter", config.filter.name)
        .put("path", config.path ?: JSONObject.NULL)
        .put("kind", config.kind.name)

    private fun decodeConfig(json: JSONObject) = ScreenConfig(
        WallpaperTarget.valueOf(json.getString("target")),
        MediaFilter.valueOf(json.getString("filter")),
        if (json.isNull("path")) null else json.getString("path"),
        MediaKind.valueOf(json.getString("kind"))
    )

    companion object {
        @JvmField val DEFAULT = SettingsFormats()
    }
}
