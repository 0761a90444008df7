/*
 * Base for the JSON-RPC requests in this package: each subclass passes its RpcCommand to the
 * constructor, which stores the wire method name, and adds its own params field. Gson turns the
 * whole object into request text through toJson. Of this class's own fields, only jsonrpc, method
 * and id are meant for the JSON and for equality. The transient callback, response and tag ride
 * along with the object for the code that sends it and handles the reply. createRequest builds a
 * blank instance for a command, with null or zero arguments.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;

public abstract class RpcRequest {

    /**
     * The constructor sets id to this value, so a request carries id -1 until setId assigns a real
     * one.
     */
    public static final int NO_ID = -1;

    /**
     * Written as the jsonrpc member; setJsonrpc may replace the default.
     */
    private String jsonrpc = "2.0";
    /**
     * Holds the string from RpcCommand.getMethod, fixed at construction; getCommand maps it back
     * to the enum.
     */
    private final String method;
    private int id;

    /**
     * These fields are transient, so Gson's default settings leave them out of the JSON, and
     * equals and hashCode ignore them too.
     */
    @SuppressWarnings("UnusedDeclaration")
    private transient RpcCallback callback;
    @SuppressWarnings("UnusedDeclaration")
    private transient ResponseRpc response;
    @SuppressWarnings("UnusedDeclaration")
    private transient int tag;

    public interface RpcCallback {
        /**
         * Called when the request is executed
         */
        void execute();

        /**
         * Called on timeout
         */
        void onTimeout();

        /**
         * Called on error
         *
         * @param errorRpc corresponding errorRpc
         */
        void onError(ErrorRpc errorRpc);

    }

    /**
     * Subclasses override this to narrow the accepted type; equals calls it on the other object,
     * so comparing a base-typed request with a subclass instance fails unless each side accepts
     * the other, which keeps equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof RpcRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RpcRequest)) {
            return false;
        }
        RpcRequest other = (RpcRequest) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$jsonrpc = this.getJsonrpc();
        Object other$jsonrpc = other.getJsonrpc();
        // Null-safe comparison: two null values count as equal, and null never equals a non-null
        // value.
        if (this$jsonrpc == null ? other$jsonrpc != null : !this$jsonrpc.equals(other$jsonrpc)) {
            return false;
        }
        Object this$method = this.getMethod();
        Object other$method = other.getMethod();
        if (this$method == null ? other$method != null : !this$method.equals(other$method)) {
            return false;
        }
        if (this.getId() != other.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the three fields in a fixed order, so equal requests hash alike; for example, with
        // id -1 the last step is previous * 59 - 1.
        final int PRIME = 59;
        int result = 1;
        Object $jsonrpc = this.getJsonrpc();
        result = result * PRIME + ($jsonrpc == null ? 0 : $jsonrpc.hashCode());
        Object $method = this.getMethod();
        result = result * PRIME + ($method == null ? 0 : $method.hashCode());
        result = result * PRIME + this.getId();
        return result;
    }

    public void setCallback(RpcCallback callback) {
        this.callback = callback;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJsonrpc(String jsonrpc) {
        this.jsonrpc = jsonrpc;
    }

    public void setResponse(ResponseRpc response) {
        this.response = response;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getJsonrpc() {
        return jsonrpc;
    }

    public String getMethod() {
        return method;
    }

    public int getId() {
        return id;
    }

    public ResponseRpc getResponse() {
        return response;
    }

    public RpcCallback getCallback() {
        return callback;
    }

    public int getTag() {
        return tag;
    }

    /*--------------------------------------------------------------------------------
    * Factory method
    *------------------------------------------------------------------------------*/

    public static RpcRequest createRequest(final RpcCommand rpcCommand){

        // A null rpcCommand throws NullPointerException at this switch, before the logging below
        // runs.
        switch (rpcCommand){
            case DISCARD_PAIR_KEY:
                return new DiscardPairKeyRpcRequest();
            case DISCONNECT:
            	return new DisconnectRpcRequest();
            case ENTER_STANDBY:
            	return new EnterStandbyRpcRequest();
            case ENTER_THERAPY:
                return new EnterTherapyRpcRequest();
            case GET_DATE_TIME:
            	return new GetDateTimeRpcRequest();
            case GET_VERSION:
                return new GetVersionRpcRequest();

            // The four firmware commands share one class, which is given the command so that each
            // keeps its own method name.
            case APPLY_AUTH_UPGRADE:
            case CHECK_UPGRADE_FILE:
            case INITIATE_UPGRADE:
            case UPGRADE_DATA_BLOCK:
                return new FirmwareUpgradeRpcRequest(rpcCommand, null);

            // Both commands build the same GetRpcRequest, whose array holds one null entry rather
            // than being empty.
            case GET_SETTINGS:
            case GET:
                return new GetRpcRequest(new String[]{null});

            case SET:
                return new SetRpcRequest(null);

            case GET_SESSION_KEY:
                return new GetSessionKeyRpcRequest(null);

            case GET_LOGGED_DATA:
                return new GetLoggedDataRpcRequest(null);

            case GET_PAIR_KEY:
                return new GetPairKeyRpcRequest(null);

            case ERASE_DATA:
                return new EraseDataRpcRequest(null);

            case GENERATE_AUTH_CODE:
                return new GenerateAuthCodeRpcRequest(null, 0);

            case SUBSCRIBE:
                return new SubscriptionNotificationRpcRequest(null);

            case START_STREAM:
                return new StreamRpcRequest(null, 0, 0);

            case ENTER_MASK_FIT:
                return new EnterMaskFitRpcRequest(0);

        }

        // Reached for any command without a case above; the caller gets null and must check for
        // it.
        AppLogger.logEvent(AppLogger.LogCategory.RPC, "Unknown RPC command: " + rpcCommand);
        RMONTools.logIpcStatus(false);

        return null;
    }


    /*--------------------------------------------------------------------------------
    * Abstract methods
    *------------------------------------------------------------------------------*/

    public abstract String getVersion();

    /*--------------------------------------------------------------------------------
    * Lifecycle methods
    *------------------------------------------------------------------------------*/

    protected RpcRequest(RpcCommand method) {
        // Only the method string is kept; a null command throws NullPointerException here.
        this.method = method.getMethod();
        this.id = NO_ID;
    }

    public RpcCommand getCommand() {
        return RpcCommand.fromMethod(method);
    }

    /**
     * Replaces any stored response with one built from the id at this moment, so call setId first;
     * a later setId does not change the id inside the response.
     */
    public void setError(final int errorCode) {
        this.response = new ResponseRpc(this.id, null);
        this.response.setError(errorCode);
    }

    /*--------------------------------------------------------------------------------
    * JSON Methods
    *------------------------------------------------------------------------------*/

    @Override
    public String toString(){
        return toJson();
    }

    public String toJson(){
        // Gson serialises by runtime class, so a subclass's params field is included along with
        // jsonrpc, method and id.
        return GsonFactory.createGson().toJson(this);
    }
}
