/*
 * Holds the per-ad arrays for one ad group and derives a URI array from the media entries when it
 * is constructed. Equality and hashing cover the group count and every supplied array. The derived
 * URIs are left out because they follow directly from the media entries.
 */
package unnamed;

import android.net.Uri;

import java.util.Arrays;

public final class AdPlaybackGroup {

    public final int adGroupCount;
    public final int[] adStates;
    public final MediaEntry[] mediaInfos;
    public final long[] durationsUs;
    public final Uri[] uris;
    public final String[] languages;
    public final AdTrackGroup[] trackGroups;

    /**
     * Every array is stored by reference, so later changes made by the caller show through here.
     * Both length checks run before any URI is derived. Example: three media entries with the
     * middle one null give URIs of entry 0's uri, null, then entry 2's uri.
     */
    public AdPlaybackGroup(int adGroupCount, int[] adStates, MediaEntry[] uids, long[] durationsUs, String[] languages, AdTrackGroup[] trackGroups) {
        this.adGroupCount = adGroupCount;
        this.adStates = adStates;
        this.mediaInfos = uids;
        this.durationsUs = durationsUs;
        // The ad-state, media-entry and track-group arrays must all have the same length.
        boolean adStatesMatch = adStates.length == uids.length;
        CommonUtils.checkArgument(adStatesMatch);
        boolean trackGroupsMatch = adStates.length == trackGroups.length;
        CommonUtils.checkArgument(trackGroupsMatch);
        this.uris = new Uri[uids.length];
        // Sized from the media entries, so each index lines up with adStates and trackGroups.
        for (int i = 0; i < uris.length; i++) {
            MediaEntry uid = uids[i];
            uris[i] = uid == null ? null : uid.playbackConfig.uri;
        }
        this.languages = languages;
        this.trackGroups = trackGroups;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match rather than instanceof, although no subclass can exist
        // because the class is final.
        if (obj == null || AdPlaybackGroup.class != obj.getClass()) {
            return false;
        }

        AdPlaybackGroup other = (AdPlaybackGroup) obj;
        return this.adGroupCount == other.adGroupCount
                && Arrays.equals(this.mediaInfos, other.mediaInfos)
                && Arrays.equals(this.adStates, other.adStates)
                && Arrays.equals(this.durationsUs, other.durationsUs)
                && Arrays.equals(this.languages, other.languages)
                && Arrays.equals(this.trackGroups, other.trackGroups);
    }

    @Override
    public int hashCode() {
        // Folds the fields together with the usual multiplier of 31, and steps that add no term
        // still shift the earlier value.
        int result = this.adGroupCount;
        result = 31 * result - 1;
        result = 31 * result;
        result = 31 * result + Arrays.hashCode(this.mediaInfos);
        result = 31 * result + Arrays.hashCode(this.adStates);
        result = 31 * result + Arrays.hashCode(this.durationsUs);
        result = 31 * result;
        result = 31 * result;
        result = 31 * result + Arrays.hashCode(this.languages);
        result = 31 * result + Arrays.hashCode(this.trackGroups);
        result = 31 * result;
        return result;
    }

    static {
        String deviceInfo = RuntimeInfo.DEVICE_INFO;
        Integer.toString(0,36);
        Integer.toString(1,36);
        Integer.toString(2,36);
        Integer.toString(3,36);
        Integer.toString(4,36);
        Integer.toString(5,36);
        Integer.toString(6,36);
        Integer.toString(7,36);
        Integer.toString(8,36);
        Integer.toString(9,36);
        Integer.toString(10,36);
        Integer.toString(11,36);
    }
}
