/*
 * Holds one media resource together with the user's picks of video, audio, subtitles and cover.
 * hasAnySelection tells whether anything is picked. getSelectedSilentVideo turns the picked video
 * id into a soundless video entry.
 */
package com.garrevan.Ysanalysis.ui.home;

import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.VideoResource;

import java.util.HashSet;
import java.util.Set;

public class FormatSelectionSection {
    public final long placeholderResourceId;
    public final int sortIndex;
    public final MediaResource resource;
    public final Set<String> selectedAudioIds = new HashSet<>();
    public final Set<String> selectedSubtitleIds = new HashSet<>();
    public String selectedVideoId;
    public boolean includeCover;

    public FormatSelectionSection(long placeholderResourceId, int sortIndex, MediaResource resource) {
        this.placeholderResourceId = placeholderResourceId;
        this.sortIndex = sortIndex;
        this.resource = resource;
    }

    /**
     * True as soon as any one of the four picks is set; a new section with no picks returns false.
     */
    public boolean hasAnySelection() {
        return selectedVideoId != null
                || !selectedAudioIds.isEmpty()
                || !selectedSubtitleIds.isEmpty()
                || includeCover;
    }

    public VideoResource getSelectedSilentVideo() {
        if (resource == null || resource.getVideoList() == null || selectedVideoId == null) {
            return null;
        }
        for (VideoResource v : resource.getVideoList()) {
            // Returns the first entry whose id matches and that has no sound, skipping null
            // entries; gives null when no such entry exists.
            if (v != null && selectedVideoId.equals(v.getId()) && !v.isWithSound()) {
                return v;
            }
        }
        return null;
    }
}
