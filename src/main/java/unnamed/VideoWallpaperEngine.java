/*
 * Drives a video wallpaper from the engine's callbacks. onCreate turns on touch events, installs
 * double-tap detection and starts collection through startEngine with the service's repository,
 * keeping the returned scope. onDestroy cancels that scope and then releases the renderer. The
 * options bit field is shared state: setOption changes one bit and pushes the whole value to the
 * current renderer, if there is one.
 */
package unnamed;

import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dravobex.livewallpaper.service.VideoWallpaperService;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * The video wallpaper's engine: collects the video settings and media (WallpaperLambda variant 5
 * builds the renderer), pauses while hidden unless the video plays off screen, and pauses or
 * resumes on a double tap when that setting is on.
 */
public final class VideoWallpaperEngine extends WallpaperService.Engine {

    private final VideoWallpaperService service;

    public final Context context;

    public VideoSettings settings;

    public VideoRenderer renderer;

    /** VideoRenderer.VISIBLE and VideoRenderer.PAUSED, handed on to every new renderer. */
    public int options;

    private CoroutineScope scope;

    private GestureDetector gestureDetector;

    public VideoWallpaperEngine(VideoWallpaperService service) {
        // Engine is an inner class of WallpaperService, so its constructor needs the enclosing
        // service instance, passed with this qualified super call.
        service.super();
        this.service = service;
        this.context = service;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        setTouchEventsEnabled(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // With no settings yet, or with the setting off, the tap goes unhandled and no bit
                // changes.
                if (settings == null || !settings.doubleTapToPause) {
                    return false;
                }
                // Toggles PAUSED: options 1 (visible, playing) becomes 3, and 3 becomes 1 again.
                setOption(VideoRenderer.PAUSED, (options & VideoRenderer.PAUSED) == 0);
                return true;
            }
        });
        scope = EngineStartKt.startEngine(this, service.userPreferencesRepository, MediaKind.VIDEO,
                new WallpaperSettingsCoroutine(service, this, null, 26));
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        setOption(VideoRenderer.VISIBLE, visible);
    }

    @Override
    public void onDestroy() {
        CoroutineScopeKt.cancel(scope, null);
        releaseRenderer();
        super.onDestroy();
    }

    public void releaseRenderer() {
        // Setting the field to null after release makes a second call do nothing.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    private void setOption(int flag, boolean on) {
        // The bits are kept here even when there is no renderer; for example, VISIBLE on and then
        // PAUSED on gives 3, ready for the next renderer.
        options = on ? options | flag : options & ~flag;
        if (renderer != null) {
            renderer.update(options);
        }
    }
}
