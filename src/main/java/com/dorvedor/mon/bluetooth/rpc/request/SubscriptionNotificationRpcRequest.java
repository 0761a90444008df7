/*
 * Request for the SUBSCRIBE command whose params object holds an array of data ids as strings. The
 * params type is a static nested class, so it can be built on its own and passed into the
 * constructor or setParams. Equality and hashing combine the base fields with the params, whose
 * arrays are compared element by element. toString yields the request's JSON, while the params
 * object has its own readable form.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.util.Arrays;

public class SubscriptionNotificationRpcRequest extends RpcRequest {

	/**
	 * May be null, as createRequest passes it; Gson's default settings then leave params out of
	 * the JSON.
	 */
	private GetSubscriptionNotificationRpcParams params;

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof SubscriptionNotificationRpcRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SubscriptionNotificationRpcRequest)) {
            return false;
        }
        SubscriptionNotificationRpcRequest other = (SubscriptionNotificationRpcRequest) o;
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
    public static class GetSubscriptionNotificationRpcParams {
    	
    	/**
    	 * Stored as given, with no copy and no null check; serialised under its Java name.
    	 */
    	private String[] dataIds;

        protected boolean canEqual(Object other) {
            return other instanceof GetSubscriptionNotificationRpcParams;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof GetSubscriptionNotificationRpcParams)) {
                return false;
            }
            GetSubscriptionNotificationRpcParams other = (GetSubscriptionNotificationRpcParams) o;
            if (!other.canEqual(this)) {
                return false;
            }
            // Element-wise comparison, so {"a"} equals another array holding "a", and two null
            // arrays are equal.
            if (!java.util.Arrays.deepEquals(this.getDataIds(), other.getDataIds())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // A null array hashes to 59 (0 from deepHashCode) and an empty one to 60, since
            // deepHashCode of an empty array is 1.
            result = result * PRIME + java.util.Arrays.deepHashCode(this.getDataIds());
            return result;
        }

        public void setDataIds(String[] dataIds) {
            this.dataIds = dataIds;
        }

        public String[] getDataIds() {
            return dataIds;
        }

        @Override
        public String toString() {
            // Uses deepToString so the ids print as their contents, such as [a, b], instead of an
            // array identity.
            return "SubscriptionNotificationRpcRequest.GetSubscriptionNotificationRpcParams(dataIds=" + java.util.Arrays.deepToString(this.getDataIds()) + ")";
        }

		public GetSubscriptionNotificationRpcParams(String[] dataIds) {
			this.dataIds = dataIds;
		}
    }

	/*--------------------------------------------------------------------------------
    * API methods
    *------------------------------------------------------------------------------*/
    public void setParams(GetSubscriptionNotificationRpcParams params) {
		this.params = params;
	}

	public GetSubscriptionNotificationRpcParams getParams() {
		return params;
	}

    /*--------------------------------------------------------------------------------
    * Creational methods
    *------------------------------------------------------------------------------*/

	public SubscriptionNotificationRpcRequest(GetSubscriptionNotificationRpcParams params) {
		// The method is always SUBSCRIBE, whatever params hold.
		super(RpcCommand.SUBSCRIBE);
		this.params = params;
	}

    /*--------------------------------------------------------------------------------
    * JSON Methods
    *------------------------------------------------------------------------------*/

    public static SubscriptionNotificationRpcRequest fromJson(String json){
        return GsonFactory.createGson().fromJson(json, SubscriptionNotificationRpcRequest.class);
    }

    @Override
    public String toJson(){
        return GsonFactory.createGson().toJson(this);
    }

    @Override
    public String toString(){
        // Same result as the inherited toString; both return the JSON, not the params' readable
        // form.
        return toJson();
    }

    @Override
    public String getVersion() {
        return "1.0";
    }
}
