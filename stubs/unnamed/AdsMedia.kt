// Stand-in for Google Mobile Ads native-ad binder types and ExoPlayer/Media3 ad-playback internals (MediaItem, the ad group element, Util's device info): only the members the merged code names; plain bodies.

package unnamed

import android.net.Uri
import android.os.Build

interface AdVideoController

interface AdIcon

/** IObjectWrapper. */
interface RemoteObjectHandle

interface AdExtras

interface AdMediaContent

/** MediaItem with its local configuration. */
class MediaEntry(@JvmField val playbackConfig: PlaybackConfig) {
    class PlaybackConfig(@JvmField val uri: Uri)
}

/** The per-ad element of an ad group. */
class AdTrackGroup

object RuntimeInfo {
    @JvmField val DEVICE_INFO: String = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT
}
