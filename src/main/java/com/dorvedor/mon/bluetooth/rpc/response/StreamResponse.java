/*
 * Carries a reply about one stream: its numeric ID plus an array of entries, each pairing a
 * StreamType with a valid flag; Lombok's @Data adds accessors, equals, hashCode and toString.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.dorvedor.mon.bluetooth.rpc.enums.StreamType;

import java.io.Serializable;

import lombok.Data;

@Data
public class StreamResponse implements Serializable {
    private int streamId;
    /**
     * Holds the caller's array itself, not a copy.
     */
    private StreamResponseIds[] dataIds;

    public StreamResponse(int streamId, StreamResponseIds[] dataIds) {
        this.streamId = streamId;
        this.dataIds = dataIds;
    }

    @Data
    public static class StreamResponseIds implements Serializable {
        private StreamType dataId;
        private boolean valid;

        public StreamResponseIds(StreamType dataId, boolean valid) {
            this.dataId = dataId;
            this.valid = valid;
        }
    }
}
