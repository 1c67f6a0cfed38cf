package com.garrevan.Ysanalysis.ui.home;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.garrevan.Ysanalysis.data.model.BatchDownloadTemplate;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.CoverResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.SubtitleResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.VideoResource;
import com.garrevan.Ysanalysis.data.room.TaskResourceRecord;
import com.garrevan.Ysanalysis.data.room.TaskResourceStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BatchTaskResourceHelper {

    /**
     * One Gson instance is shared by createRecord and parsePayload, so stored JSON and parsed
     * payloads use the same field mapping.
     */
    private static final Gson GSON = new Gson();
    /**
     * Captures the first run of three or four digits in a quality label. For example "1080p60"
     * yields 1080 and "720p" yields 720, while a label such as "4K" has no match.
     */
    private static final Pattern QUALITY_PATTERN = Pattern.compile("(\\d{3,4})");

    private BatchTaskResourceHelper() {
    }

    /**
     * Builds a pending task row at zero progress whose JSON holds the whole payload. sortOrder is
     * used both as the sort index and as part of the key.
     */
    static TaskResourceRecord createRecord(long taskId,
                                           String type,
                                           BatchStoredResourcePayload payload,
                                           int sortOrder,
                                           long nowMs) {
        TaskResourceRecord record = new TaskResourceRecord();
        record.taskId = taskId;
        record.resourceType = type;
        // The key joins type, sort order and timestamp, e.g. "video_2_5000". Two records with the
        // same type, order and timestamp get the same key, so distinct sort orders keep keys apart
        // when nowMs is shared.
        record.resourceKey = type + "_" + sortOrder + "_" + nowMs;
        record.resourceJson = GSON.toJson(payload);
        record.status = TaskResourceStatus.PENDING.getValue();
        record.progress = 0d;
        record.sortIndex = sortOrder;
        record.createdAt = nowMs;
        record.updatedAt = nowMs;
        return record;
    }

    /**
     * The file name prefix is copied from the resource at build time. A null resource leaves the
     * prefix null rather than failing.
     */
    static BatchStoredResourcePayload buildPayload(MediaResource mediaResource,
                                                   AudioResource audioForMerge,
                                                   boolean enableAutoMerge,
                                                   boolean saveMergeAudioSeparately,
                                                   int transcodeThresholdMB) {
        BatchStoredResourcePayload payload = new BatchStoredResourcePayload();
        payload.mediaResource = mediaResource;
        payload.fileNamePrefix = mediaResource == null ? null : mediaResource.getFileNamePrefix();
        payload.audioForMerge = audioForMerge;
        payload.enableAutoMerge = enableAutoMerge;
        payload.saveMergeAudioSeparately = saveMergeAudioSeparately;
        payload.transcodeSizeThresholdMB = transcodeThresholdMB;
        return payload;
    }

    /**
     * Returns null for null or empty JSON and for any exception thrown while parsing, so callers
     * must treat null as an unreadable record.
     */
    static BatchStoredResourcePayload parsePayload(String resourceJson) {
        if (TextUtils.isEmpty(resourceJson)) {
            return null;
        }
        try {
            return GSON.fromJson(resourceJson, BatchStoredResourcePayload.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Merging is turned on only for a VideoResource whose own auto-merge flag is set and which has
     * an associated audio. Separate saving of that audio is always off here, so callers must set
     * it themselves. Returns null when the item is null or of an unsupported type.
     */
    @Nullable
    static BatchStoredResourcePayload buildPayloadFromFormatSelection(@Nullable Object item,
                                                                      @Nullable MediaResource parentResource,
                                                                      int transcodeThresholdMB) {
        MediaResource mediaResource = toDownloadableMediaResource(item, parentResource);
        if (mediaResource == null) {
            return null;
        }

        AudioResource audioForMerge = null;
        boolean enableAutoMerge = false;
        if (item instanceof VideoResource) {
            VideoResource videoResource = (VideoResource) item;
            enableAutoMerge = videoResource.isEnableAutoMerge() && videoResource.getAssociatedAudio() != null;
            audioForMerge = enableAutoMerge ? videoResource.getAssociatedAudio() : null;
        }

        return buildPayload(mediaResource, audioForMerge, enableAutoMerge, false, transcodeThresholdMB);
    }

    /**
     * Builds payloads in a fixed order: the selected video (if its id is found), then each
     * selected audio, then each selected subtitle in list order, then the cover. A null set of ids
     * selects nothing of that kind, and a null parsed resource gives an empty list.
     */
    static List<BatchStoredResourcePayload> buildPayloadsFromManualSelection(@Nullable MediaResource parsedResource,
                                                                             @Nullable String selectedVideoId,
                                                                             @Nullable Set<String> selectedAudioIds,
                                                                             @Nullable Set<String> selectedSubtitleIds,
                                                                             boolean includeCover,
                                                                             boolean enableAutoMerge,
                                                                             int transcodeThresholdMB) {
        List<BatchStoredResourcePayload> payloads = new ArrayList<>();
        if (parsedResource == null) {
            return payloads;
        }

        Set<String> safeAudioIds = selectedAudioIds == null ? new HashSet<>() : selectedAudioIds;
        Set<String> safeSubtitleIds = selectedSubtitleIds == null ? new HashSet<>() : selectedSubtitleIds;

        VideoResource selectedVideo = findVideoById(parsedResource.getVideoList(), selectedVideoId);
        AudioResource audioForMerge = null;
        boolean shouldMerge = false;
        if (selectedVideo != null) {
            // A silent video is merged with the first audio in the list, which is not necessarily
            // a selected one. If the audio list is empty, no merge happens.
            if (enableAutoMerge && !selectedVideo.isWithSound()) {
                audioForMerge = chooseFirstAudio(parsedResource.getAudioList());
                shouldMerge = audioForMerge != null;
            }
            MediaResource mediaResource = toDownloadableMediaResource(selectedVideo, parsedResource);
            if (mediaResource != null) {
                // When the merge audio was also ticked, it is kept as its own file through the
                // video payload's separate-save flag instead of as a second audio download.
                payloads.add(buildPayload(
                        mediaResource,
                        audioForMerge,
                        shouldMerge,
                        shouldMerge && audioForMerge != null && safeAudioIds.contains(audioForMerge.getId()),
                        transcodeThresholdMB
                ));
            }
        }

        if (parsedResource.getAudioList() != null) {
            for (AudioResource audio : parsedResource.getAudioList()) {
                if (audio == null || !safeAudioIds.contains(audio.getId())) {
                    continue;
                }
                // Skips the merge audio so a ticked merge audio is not downloaded twice. Ids are
                // compared, and an audio without an id is never skipped here.
                if (audioForMerge != null && audio.getId() != null && audio.getId().equals(audioForMerge.getId())) {
                    continue;
                }
                MediaResource mediaResource = toDownloadableMediaResource(audio, parsedResource);
                if (mediaResource != null) {
                    payloads.add(buildPayload(mediaResource, null, false, false, transcodeThresholdMB));
                }
            }
        }

        if (parsedResource.getSubList() != null) {
            for (SubtitleResource subtitle : parsedResource.getSubList()) {
                if (subtitle == null || !safeSubtitleIds.contains(subtitle.getId())) {
                    continue;
                }
                MediaResource mediaResource = toDownloadableMediaResource(subtitle, parsedResource);
                if (mediaResource != null) {
                    payloads.add(buildPayload(mediaResource, null, false, false, transcodeThresholdMB));
                }
            }
        }

        // The cover is added only when a preview URL exists. It becomes a jpg image resource with
        // no headers.
        if (includeCover && !TextUtils.isEmpty(parsedResource.getPreviewUrl())) {
            MediaResource coverResource = toDownloadableMediaResource(new CoverResource(parsedResource.getPreviewUrl()), parsedResource);
            if (coverResource != null) {
                payloads.add(buildPayload(coverResource, null, false, false, transcodeThresholdMB));
            }
        }

        return payloads;
    }

    /**
     * Picks resources from a template in the order video, audio, cover, subtitles; a null resource
     * or template yields an empty list. Unlike manual selection, this marks the chosen video
     * object itself for auto-merge, changing that object inside the parsed resource's video list.
     */
    static List<BatchStoredResourcePayload> selectByTemplate(@Nullable MediaResource parsedResource,
                                                             BatchDownloadTemplate template) {
        List<BatchStoredResourcePayload> resources = new ArrayList<>();
        if (parsedResource == null || template == null) {
            return resources;
        }

        int transcodeThresholdMB = template.transcodeThresholdMB;
        VideoResource bestVideo = null;
        if (template.includeVideo) {
            bestVideo = chooseVideo(parsedResource.getVideoList(), template.preferredVideoQuality);
            if (bestVideo != null) {
                // Only a silent best video is paired with the first audio. If there is no audio,
                // the video is queued alone without merging.
                if (template.mergeSilentVideo && !bestVideo.isWithSound()) {
                    AudioResource mergeAudio = chooseFirstAudio(parsedResource.getAudioList());
                    if (mergeAudio != null) {
                        bestVideo.setAssociatedAudio(mergeAudio);
                        bestVideo.setEnableAutoMerge(true);
                    }
                }
                BatchStoredResourcePayload payload = buildPayloadFromFormatSelection(
                        bestVideo,
                        parsedResource,
                        transcodeThresholdMB
                );
                if (payload != null) {
                    // When audio is wanted and the video already carries it for merging, the audio
                    // is kept by flagging separate saving rather than by adding another payload.
                    if (template.includeAudio && payload.enableAutoMerge && payload.audioForMerge != null) {
                        payload.saveMergeAudioSeparately = true;
                    }
                    resources.add(payload);
                }
            }
        }

        if (template.includeAudio) {
            // The flag is read from the video object, so the separate audio payload is skipped
            // whenever the best video is marked for merge. Otherwise the first audio, if any, is
            // queued on its own.
            boolean hasMergedVideo = bestVideo != null && bestVideo.isEnableAutoMerge();
            if (!hasMergedVideo) {
                BatchStoredResourcePayload payload = buildPayloadFromFormatSelection(
                        chooseFirstAudio(parsedResource.getAudioList()),
                        parsedResource,
                        transcodeThresholdMB
                );
                if (payload != null) {
                    resources.add(payload);
                }
            }
        }

        if (template.includeCover && !TextUtils.isEmpty(parsedResource.getPreviewUrl())) {
            BatchStoredResourcePayload payload = buildPayloadFromFormatSelection(
                    new CoverResource(parsedResource.getPreviewUrl()),
                    parsedResource,
                    transcodeThresholdMB
            );
            if (payload != null) {
                resources.add(payload);
            }
        }

        // An empty or missing subtitle list gives a null pick, which
        // buildPayloadFromFormatSelection turns into no payload.
        if (template.includeSubtitles) {
            BatchStoredResourcePayload payload = buildPayloadFromFormatSelection(
                    chooseSubtitle(parsedResource.getSubList(), template.preferredSubtitleLanguage),
                    parsedResource,
                    transcodeThresholdMB
            );
            if (payload != null) {
                resources.add(payload);
            }
        }

        return resources;
    }

    /**
     * Preference order is: an exact resolution match, else the highest at or below the preferred
     * value, else the lowest above it, else the highest overall, else the first entry. For
     * example, preferred "1080" with 720, 1440 and 2160 gives 720, and preferred "480" with 720
     * and 1080 gives 720. An unparsable preference skips straight to the highest available.
     */
    @Nullable
    private static VideoResource chooseVideo(@Nullable List<VideoResource> videoList, String preferredQuality) {
        if (videoList == null || videoList.isEmpty()) {
            return null;
        }

        Integer preferredQualityValue = normalizePreferredVideoQuality(parseQuality(preferredQuality));
        VideoResource exactMatch = null;
        VideoResource maxLowerOrEqual = null;
        VideoResource minHigher = null;
        VideoResource maxAvailable = null;
        int maxLowerOrEqualValue = Integer.MIN_VALUE;
        int maxAvailableValue = Integer.MIN_VALUE;
        int minHigherValue = Integer.MAX_VALUE;

        for (VideoResource videoResource : videoList) {
            Integer quality = normalizePreferredVideoQuality(parseQuality(videoResource.getQuality()));
            // A video without a parsable quality counts as Integer.MIN_VALUE, which never beats
            // the starting values. It is returned only through the first-entry fallback, and only
            // when no video has a parsable quality.
            int qualityValue = quality == null ? Integer.MIN_VALUE : quality;
            // A later exact match overwrites an earlier one, so among equal resolutions the last
            // in the list wins. The three comparisons below use strict inequalities and keep the
            // first.
            if (preferredQualityValue != null && qualityValue == preferredQualityValue) {
                exactMatch = videoResource;
            }
            if (preferredQualityValue != null && qualityValue <= preferredQualityValue && qualityValue > maxLowerOrEqualValue) {
                maxLowerOrEqualValue = qualityValue;
                maxLowerOrEqual = videoResource;
            }
            if (preferredQualityValue != null && qualityValue > preferredQualityValue && qualityValue < minHigherValue) {
                minHigherValue = qualityValue;
                minHigher = videoResource;
            }
            if (qualityValue > maxAvailableValue) {
                maxAvailableValue = qualityValue;
                maxAvailable = videoResource;
            }
        }

        if (exactMatch != null) {
            return exactMatch;
        }
        if (maxLowerOrEqual != null) {
            return maxLowerOrEqual;
        }
        if (minHigher != null) {
            return minHigher;
        }
        return maxAvailable == null ? videoList.get(0) : maxAvailable;
    }

    @Nullable
    private static AudioResource chooseFirstAudio(@Nullable List<AudioResource> audioList) {
        if (audioList == null || audioList.isEmpty()) {
            return null;
        }
        return audioList.get(0);
    }

    /**
     * Skips null entries. No list or an empty id gives null, in which case no video payload is
     * built.
     */
    @Nullable
    private static VideoResource findVideoById(@Nullable List<VideoResource> videoList, @Nullable String selectedVideoId) {
        if (videoList == null || TextUtils.isEmpty(selectedVideoId)) {
            return null;
        }
        for (VideoResource videoResource : videoList) {
            if (videoResource != null && selectedVideoId.equals(videoResource.getId())) {
                return videoResource;
            }
        }
        return null;
    }

    /**
     * Matches the preferred language against each subtitle's quality label: first an exact
     * case-insensitive match, then a label containing it, then the first subtitle. An empty
     * preference takes the first subtitle directly.
     */
    @Nullable
    private static SubtitleResource chooseSubtitle(@Nullable List<SubtitleResource> subtitleList, String preferredLanguage) {
        if (subtitleList == null || subtitleList.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(preferredLanguage)) {
            return subtitleList.get(0);
        }

        String preferredLower = preferredLanguage.toLowerCase(Locale.ROOT);
        for (SubtitleResource subtitleResource : subtitleList) {
            if (subtitleResource.getQuality() != null
                    && subtitleResource.getQuality().equalsIgnoreCase(preferredLanguage)) {
                return subtitleResource;
            }
        }

        // Substring fallback: for example, preference "en" matches a label "en-US" when no label
        // equals "en" exactly.
        for (SubtitleResource subtitleResource : subtitleList) {
            if (subtitleResource.getQuality() != null
                    && subtitleResource.getQuality().toLowerCase(Locale.ROOT).contains(preferredLower)) {
                return subtitleResource;
            }
        }
        return subtitleList.get(0);
    }

    /**
     * Returns null for an empty label or for one containing no three- or four-digit number.
     */
    @Nullable
    private static Integer parseQuality(@Nullable String quality) {
        if (TextUtils.isEmpty(quality)) {
            return null;
        }
        Matcher matcher = QUALITY_PATTERN.matcher(quality);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Treats 140 as 144 so both spellings compare as the same resolution. This is applied to the
     * preference and to every video's quality.
     */
    @Nullable
    private static Integer normalizePreferredVideoQuality(@Nullable Integer quality) {
        if (quality == null) {
            return null;
        }
        return quality == 140 ? 144 : quality;
    }

    /**
     * Copies the fields of a video, audio, subtitle or cover into a new MediaResource tagged with
     * its media type. An item that is already a MediaResource is returned as the same object, and
     * any other type gives null. Only subtitles fall back to the parent's HTTP headers; video and
     * audio carry just their own.
     */
    @Nullable
    private static MediaResource toDownloadableMediaResource(@Nullable Object item, @Nullable MediaResource parentResource) {
        if (item == null) {
            return null;
        }

        MediaResource mediaResource = new MediaResource();
        if (item instanceof VideoResource) {
            VideoResource videoResource = (VideoResource) item;
            mediaResource.setMediaType("video");
            mediaResource.setResourceUrl(videoResource.getUrl());
            mediaResource.setExt(videoResource.getExt());
            mediaResource.setHttpHeaders(videoResource.getHttpHeaders());
            mediaResource.setIsHls(videoResource.isHls());
            mediaResource.setIsDash(videoResource.isDash());
            mediaResource.setFragments(videoResource.getFragments());
            return mediaResource;
        }
        if (item instanceof AudioResource) {
            AudioResource audioResource = (AudioResource) item;
            mediaResource.setMediaType("audio");
            mediaResource.setResourceUrl(audioResource.getUrl());
            mediaResource.setExt(audioResource.getExt());
            mediaResource.setHttpHeaders(audioResource.getHttpHeaders());
            mediaResource.setIsHls(audioResource.isHls());
            mediaResource.setIsDash(audioResource.isDash());
            mediaResource.setFragments(audioResource.getFragments());
            return mediaResource;
        }
        if (item instanceof SubtitleResource) {
            SubtitleResource subtitleResource = (SubtitleResource) item;
            mediaResource.setMediaType("subtitle");
            mediaResource.setResourceUrl(subtitleResource.getUrl());
            mediaResource.setExt(subtitleResource.getExt());
            // The subtitle's quality label becomes the file name prefix, which buildPayload then
            // copies into the payload.
            mediaResource.setFileNamePrefix(subtitleResource.getQuality());
            if (subtitleResource.getHttpHeaders() != null) {
                mediaResource.setHttpHeaders(subtitleResource.getHttpHeaders());
            } else if (parentResource != null) {
                mediaResource.setHttpHeaders(parentResource.getHttpHeaders());
            }
            return mediaResource;
        }
        if (item instanceof CoverResource) {
            CoverResource coverResource = (CoverResource) item;
            mediaResource.setMediaType("image");
            mediaResource.setResourceUrl(coverResource.getUrl());
            mediaResource.setExt("jpg");
            return mediaResource;
        }
        if (item instanceof MediaResource) {
            return (MediaResource) item;
        }
        return null;
    }
}
