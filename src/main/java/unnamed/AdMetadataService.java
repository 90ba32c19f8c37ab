/*
 * Binder interface exposing an ad's headline, body, images, media, icon, rating and extras, plus
 * opaque handles for deep-link and video playback info, and a Bundle-based event report.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface AdMetadataService extends IInterface {
    AdVideoController getVideoController();

    AdIcon getPublisherIcon();

    RemoteObjectHandle getDeepLinkInfo();

    String getHeadline();

    String getBody();

    List getCustomTemplateIds();

    String getCallToAction();

    String getAdvertiser();

    String getPrice();

    String getStore();

    RemoteObjectHandle getVideoPlaybackInfo();

    AdExtras getExtras();

    double getStarRating();

    AdMediaContent getMediaContent();

    List getImages();

    void reportEvent(Bundle bundle);
}
