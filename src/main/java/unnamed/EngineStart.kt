package unnamed

import android.os.Build
import android.service.wallpaper.WallpaperService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Starts a wallpaper engine's work in a new main-thread scope, which the engine cancels when it is
 * destroyed: a set (not preview) engine first takes the waiting active media of [kind] onto its own
 * screen, then [collection] collects its settings and media.
 */
fun startEngine(engine: WallpaperService.Engine, repository: UserPreferencesRepository, kind: MediaKind, collection: Function2<*, *, *>): CoroutineScope {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    if (!engine.isPreview) {
        val lock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            WallpaperTarget.fromFlags(engine.wallpaperFlags) == WallpaperTarget.LOCK
        scope.launch { repository.commitActive(kind, if (lock) ScreenType.LOCK else ScreenType.SYSTEM) }
    }
    TaskLauncher.launch(scope, null, null, collection, 3)
    return scope
}
