/*
 * Request for START_STREAM that sends a params object listing which data streams to report, with a
 * sample interval and a report interval in milliseconds. The public constructor and both static
 * factories build the params through the inner class and always use the START_STREAM method. A
 * stop request differs from a start request only in having an empty dataIds array. Equality and
 * hashing fold the params, compared element by element, into the base fields.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.bluetooth.rpc.enums.StreamType;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.util.Arrays;

public class StreamRpcRequest extends RpcRequest {

    /**
     * Serialised as the params member; the constructor always creates it, but setParams may set it
     * to null.
     */
    private StartStreamRpcRequestParams params;

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof StreamRpcRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof StreamRpcRequest)) {
            return false;
        }
        StreamRpcRequest other = (StreamRpcRequest) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Object this$params = this.getParams();
        Object other$params = other.getParams();
        if (this$params == null ? other$params != null : !this$params.equals(other$params)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        Object $params = this.getParams();
        result = result * PRIME + ($params == null ? 0 : $params.hashCode());
        return result;
    }

    /*--------------------------------------------------------------------------------
    * Internal classes
    *------------------------------------------------------------------------------*/

    @SuppressWarnings("UnusedDeclaration")
    public class StartStreamRpcRequestParams {

        /**
         * Explicit names pin the JSON keys to these spellings even if the Gson instance uses a
         * field naming policy.
         */
        @SerializedName("dataIds")
        private StreamType[] dataIds;

        @SerializedName("sampleIntervalMs")
        private int sampleIntervalMs;

        @SerializedName("reportIntervalMs")
        private int reportIntervalMs;

        protected boolean canEqual(Object other) {
            return other instanceof StartStreamRpcRequestParams;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof StartStreamRpcRequestParams)) {
                return false;
            }
            StartStreamRpcRequestParams other = (StartStreamRpcRequestParams) o;
            if (!other.canEqual(this)) {
                return false;
            }
            // deepEquals compares the arrays element by element, so two separately built arrays
            // with the same ids are equal, and two null arrays are equal too.
            if (!java.util.Arrays.deepEquals(this.getDataIds(), other.getDataIds())) {
                return false;
            }
            if (this.getSampleIntervalMs() != other.getSampleIntervalMs()) {
                return false;
            }
            if (this.getReportIntervalMs() != other.getReportIntervalMs()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // For example, the stop request with intervals 0 and 0 has an empty array, whose
            // deepHashCode is 1, giving ((59 + 1) * 59 + 0) * 59 + 0 = 208860; a null array
            // contributes 0 instead.
            result = result * PRIME + java.util.Arrays.deepHashCode(this.getDataIds());
            result = result * PRIME + this.getSampleIntervalMs();
            result = result * PRIME + this.getReportIntervalMs();
            return result;
        }

        /**
         * The class is an inner (non-static) class, so an instance can only be made through an
         * enclosing StreamRpcRequest, as the outer constructor does.
         */
        public StartStreamRpcRequestParams(StreamType[] ids, int sampleIntervalMs, int reportIntervalMs) {
            // The caller's array is stored as given, so later changes to it show up in this
            // request.
            this.dataIds = ids;
            this.sampleIntervalMs = sampleIntervalMs;
            this.reportIntervalMs = reportIntervalMs;
        }

        public StreamType[] getDataIds() {
            return dataIds;
        }

        public int getSampleIntervalMs() {
            return sampleIntervalMs;
        }

        public int getReportIntervalMs() {
            return reportIntervalMs;
        }
    }

    /*--------------------------------------------------------------------------------
    * API methods
    *------------------------------------------------------------------------------*/

    public void setParams(StartStreamRpcRequestParams params) {
        this.params = params;
    }

    public StartStreamRpcRequestParams getParams() {
        return params;
    }

    /*--------------------------------------------------------------------------------
    * Creational methods
    *------------------------------------------------------------------------------*/

    public StreamRpcRequest(StreamType[] ids, int sampleIntervalMs, int reportIntervalMs) {
        super(RpcCommand.START_STREAM);
        // Created here because the inner class needs this request as its enclosing instance.
        this.params = new StartStreamRpcRequestParams(ids, sampleIntervalMs, reportIntervalMs);
    }


    public static StreamRpcRequest createStartStreamRpcRequest(StreamType[] ids, int sampleIntervalMs, int reportIntervalMs){
        return new StreamRpcRequest(ids, sampleIntervalMs, reportIntervalMs);
    }

    public static StreamRpcRequest createStopStreamRpcRequest(int sampleIntervalMs, int reportIntervalMs){
        // Keeps the START_STREAM method; the only difference from a start request is the empty
        // dataIds array, which serialises as [].
        return new StreamRpcRequest(new StreamType[] {}, sampleIntervalMs, reportIntervalMs);
    }

    /*--------------------------------------------------------------------------------
    * JSON Methods
    *------------------------------------------------------------------------------*/

    public static StreamRpcRequest fromJson(String json){
        // Gson by default skips the constructor here, so method, id and jsonrpc are taken from the
        // JSON text.
        return GsonFactory.createGson().fromJson(json, StreamRpcRequest.class);
    }

    @Override
    public String toJson(){
        return GsonFactory.createGson().toJson(this);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

}
