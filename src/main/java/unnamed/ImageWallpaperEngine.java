/*
 * Runs one image wallpaper. onCreate starts the engine's scope with the settings and media
 * collection, visibility and surface changes start or pause the current renderer, and onDestroy
 * cancels the scope and releases the renderer.
 */
package unnamed;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.dravobex.livewallpaper.service.ImageWallpaperService;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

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
        // Engine is an inner class of WallpaperService, so it must be constructed with the service
        // as its outer instance.
        service.super();
        this.service = service;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        scope = EngineStartKt.startEngine(this, service.userPreferencesRepository, MediaKind.IMAGE,
                new WallpaperSettingsCoroutine(service, this, null, 13));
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
        // Until a renderer has been built, visibility changes have no effect.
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
        // Cancelling the scope first stops the collection that builds renderers, before the
        // current renderer is released.
        CoroutineScopeKt.cancel(scope, null);
        releaseRenderer();
        super.onDestroy();
    }

    public void releaseRenderer() {
        // Setting the field to null makes a second call do nothing.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
