/*
 * Plain holder for the data stored with one task resource: the media resource, optional audio to
 * merge, naming metadata, and transcode and merge options.
 */
package com.garrevan.Ysanalysis.ui.home;

import com.garrevan.Ysanalysis.data.model.response.mediamodel.AudioResource;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaResource;

public class BatchStoredResourcePayload {
    public MediaResource mediaResource;
    public AudioResource audioForMerge;
    public String title;
    public String uploader;
    public String uploadDate;
    public String fileNamePrefix;
    public int transcodeSizeThresholdMB;
    public boolean enableAutoMerge;
    public boolean saveMergeAudioSeparately;
}
