package unnamed;

import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.dravobex.livewallpaper.service.ImageWallpaperService;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The image wallpaper's engine: collects the image settings and media (WallpaperLambda variant 3
 * builds the renderer) and pauses the drawing while hidden.
 */
public final class ImageWallpaperEngine extends WallpaperService.Engine {

    private final ImageWallpaperService service;

    public FitSettings settings;

    public ImageRenderer renderer;

    private CoroutineScope scope;

    public ImageWallpaperEngine(ImageWallpaperService service) {
        service.super();
        this.service = service;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));
        if (!isPreview()) {
            // A wallpaper that was just set takes the image picked for it onto its own screen.
            ScreenType screen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && WallpaperTarget.fromFlags(getWallpaperFlags()) == WallpaperTarget.LOCK ? ScreenType.LOCK : ScreenType.SYSTEM;
            TaskLauncher.launch(scope, null, null, CommitActiveTaskKt.commitActiveTask(service.userPreferencesRepository, MediaKind.IMAGE, screen), 3);
        }
        TaskLauncher.launch(scope, null, null, new WallpaperSettingsCoroutine(service, this, null, 13), 3);
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        // A new or resized surface needs the image drawn again.
        if (renderer != null && isVisible()) {
            renderer.start();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (renderer != null) {
            if (visible) {
                renderer.start();
            } else {
                renderer.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        CoroutineScopeKt.cancel(scope, null);
        releaseRenderer();
        super.onDestroy();
    }

    public void releaseRenderer() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
