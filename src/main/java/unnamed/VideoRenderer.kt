package unnamed

import android.content.Context
import android.media.MediaPlayer
import android.view.SurfaceHolder
import java.io.File

/**
 * Plays a video in a loop onto a wallpaper surface. [options] are the engine's flags: whether it
 * is visible and whether the user paused it.
 */
class VideoRenderer(
    @JvmField val context: Context,
    @JvmField val holder: SurfaceHolder,
    @JvmField val file: File,
    @JvmField val settings: VideoSettings?
) {
    @JvmField var options = 0
    private var player: MediaPlayer? = null

    fun prepare() {
        val player = MediaPlayer()
        this.player = player
        player.setDataSource(file.path)
        player.setSurface(holder.surface)
        player.isLooping = true
        val volume = if (settings?.audio == true) 1f else 0f
        player.setVolume(volume, volume)
        player.prepare()
        player.setVideoScalingMode(
            when (settings?.scaleType) {
                VideoScaleType.FIT_CROP -> MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                VideoScaleType.FIT_TO_SCREEN -> MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                VideoScaleType.ORIGINAL -> MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                null -> MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
            }
        )
    }

    /**
     * Plays unless the user paused by double tap (while that setting is on), or the engine is
     * hidden and the settings do not play off screen.
     */
    fun start() {
        if (canPlay()) player?.start()
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    /** Takes the engine's new [options] and plays or pauses by them. */
    fun update(options: Int) {
        this.options = options
        if (canPlay()) start() else pause()
    }

    private fun canPlay() = (options and PAUSED == 0 || settings?.doubleTapToPause == false) &&
        (options and VISIBLE != 0 || settings?.playOffscreen == true)

    fun isPlaying(): Boolean = player?.isPlaying == true

    fun release() {
        player?.release()
        player = null
    }

    companion object {
        const val VISIBLE = 1
        const val PAUSED = 2
    }
}
