/*
 * Turns a list of video-call DTOs into VideoCall wrappers sorted by VideoCall.compareTo, so the
 * newest calls come first. It then gives read access by index, size, emptiness and the list of
 * call ids.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.video_call;

import com.pelbetor.cordova.plugin.logic.rest.dto.video_calls.VideoCallDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoCallList {

    private List<VideoCall> list;

    public static VideoCallList createFromDTO(List<VideoCallDTO> videoCallDataDTOS) {
        List<VideoCall> list = new ArrayList<>();

        // A null DTO list produces an empty VideoCallList instead of throwing, so isEmpty and size
        // still work.
        if (videoCallDataDTOS != null) {
            for (VideoCallDTO videoCallDataDTO : videoCallDataDTOS) {
                list.add(VideoCall.createFromDTO(videoCallDataDTO));
            }
        }

        // Collections.sort is stable, so calls with equal creation times keep their input order.
        Collections.sort(list);

        return new VideoCallList(list);
    }

    private VideoCallList(List<VideoCall> list) {
        this.list = list;
    }

    /**
     * Returns the internal list itself, so changes made by a caller also change this object.
     */
    public List<VideoCall> getList() {
        return this.list;
    }

    public boolean isEmpty() {
        return this.list.isEmpty();
    }

    /**
     * Ids come out in the same newest-first order as the list. An empty list gives an empty
     * result.
     */
    public List<String> getVideoCalls() {
        ArrayList<String> list = new ArrayList<>();
        for (VideoCall videoCall : this.list) {
            list.add(videoCall.getName());
        }

        return list;
    }

    public int size() {
        return this.list.size();
    }

    public VideoCall get(int i) {
        return this.list.get(i);
    }
}
