/*
 * Reply to a get-logged-data request: a log stream id and data ids, each flagged valid or not.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class GetLoggedDataResponse implements Serializable{
    private GetLoggedDataResponseIds[] dataIds;
    private int logStreamId;

    /**
     * The Lombok all-args constructor takes (dataIds, logStreamId); this one takes the same
     * values, id first.
     */
    public GetLoggedDataResponse(int logStreamId, GetLoggedDataResponseIds[] dataIds) {
        this.logStreamId = logStreamId;
        this.dataIds = dataIds;
    }

    @Data
    @AllArgsConstructor
    public static class GetLoggedDataResponseIds implements Serializable{
        private String dataId;
        private boolean valid;
    }
}
