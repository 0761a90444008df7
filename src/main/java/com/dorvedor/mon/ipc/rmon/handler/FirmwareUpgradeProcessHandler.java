/*
 * Each step of the upgrade waits for an asynchronous reply before the next one starts.
 * handleRequest sends a version query over IPC, and its callback chooses an upgrade spec and calls
 * prepareFile. prepareFile caches and hash-checks the asset, answers the request, registers this
 * instance and starts AuthorizationTask. A valid authorization leads to initiateUpgrade, after
 * which every RPC callback posts to TransferHandler; it alternates sendNextBlock with progress
 * notifications until bytesSent reaches firmwareSize and then calls applyAuthenticatedUpgrade.
 * After registration, the outcome reaches the client only as RmonFirmwareUpgradeNotification
 * phases, and ending paths close or delete the file and unregister.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.rpc.request.FirmwareUpgradeRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ApplyUpgradeResponseRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.TransferBlockSizeRpc;
import com.dorvedor.mon.bluetooth.rpc.response.VersionRpc;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcErrors;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.ipc.rmon.RmonFirmwareUpgradeNotification;
import com.dorvedor.mon.ipc.rmon.RmonFirmwareUpgradeNotification.FirmwareUpgradePhase;
import com.dorvedor.mon.ipc.rmon.RmonIpcDelegate;
import com.dorvedor.mon.ipc.rmon.request.SetRecordAttributeRequest;
import com.dorvedor.mon.model.json.AuthorizationResponse;
import com.dorvedor.mon.model.json.FirmwareUpgradeSpec;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.model.messages.JsonBundles;
import com.dorvedor.mon.network.connector.DorveDorConnector;
import com.dorvedor.mon.security.digest.AssetDigest;
import com.dorvedor.mon.utils.FirmwareUpgradeSpecFinder;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.log.AppLogger.LogCategory;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one firmware upgrade end to end: version query, spec lookup, asset copy and SHA-256 check,
 * server authorization, INITIATE_UPGRADE, block transfer, then authenticated apply. While in
 * progress the instance is registered under getNotificationMethod() so later requests can find it.
 */
public class FirmwareUpgradeProcessHandler implements NotificationListener, RequestHandler {
	/**
	 * Collaborators stored by handleRequest; the later callbacks and TransferHandler read them, so
	 * handleRequest must run before anything else.
	 */
	protected BluetoothController rpcClient;
	protected IpcRequest incomingRequest;
	public IpcClient responder;
	protected FirmwareUpgradeSpec upgradeSpec;
	protected String upgradeFilePath;
	/**
	 * Hex form of the server's base64 authorization, set in AuthorizationTask.onPostExecute and
	 * sent with APPLY_AUTH_UPGRADE.
	 */
	protected String authorizationHmac;

    /**
     * Taken from the VersionRpc reply; prepareFile continues only if it is non-empty, and
     * AuthorizationTask checks the server's product identifier against it.
     */
    protected String universalIdentifier;
    protected String deviceId;
	protected CommandCallback ipcRequester;

	/**
	 * Bytes per UPGRADE_DATA_BLOCK; 500 unless the INITIATE_UPGRADE reply carries a
	 * TransferBlockSizeRpc, whose value replaces it.
	 */
	public int transferBlockSize = 500;
	/**
	 * Read-only handle on the cached copy; null before prepareFile and again after
	 * closeUpgradeFile.
	 */
	protected RandomAccessFile upgradeFile;
	/**
	 * Length of the cached file, cast to int in prepareFile; the block loop stops when bytesSent
	 * reaches it.
	 */
	public int firmwareSize;
	/**
	 * Offset of the first unsent byte; readNextBlockHex advances it as soon as a block is read,
	 * before the device acknowledges that block.
	 */
	public int bytesSent = 0;
	public int lastBlockLength = 0;
	public AccessoryService handlerRegistry;
	/**
	 * Asset name from the spec; AuthorizationTask sends it as the package name and requires the
	 * server to return the same package identifier.
	 */
	private String upgradeFileName;
	/**
	 * Created in initiateUpgrade and set to null once every block is sent; each block callback
	 * posts to it.
	 */
	TransferHandler transferHandler;
	/**
	 * Set only after an in-therapy error on the apply; a later UPGRADE_FIRMWARE_CONTINUE request
	 * runs it through the registered instance.
	 */
	Runnable pendingRetry;
	
	/**
	 * Used when the apply reply gives no positive estimate; the background thread then sleeps
	 * 20000 + 30000 = 50000 ms before checking the device state.
	 */
	public static int DEFAULT_APPLY_DELAY_MS = 20000;
	public static int EXTRA_APPLY_WAIT_MS = 30000;
	/**
	 * Replaced by the reply's estimate in seconds times 1000, so an estimate of 45 gives 45000 ms.
	 */
	int applyDelayMs = DEFAULT_APPLY_DELAY_MS;
	
	/**
	 * Registry key for this handler; being final and constant, a new request finds any instance in
	 * progress under the same key.
	 */
	@Override
	public final String getNotificationMethod() {
		return "UpgradeFirmwareHandler";
	}

	/**
	 * Stores the collaborators, then dispatches: CONTINUE runs the registered instance's
	 * pendingRetry when one exists, and UPGRADE_FIRMWARE is answered and dropped while another
	 * instance is registered. Any other case, including a CONTINUE with nothing to resume, starts
	 * a fresh upgrade with a version query.
	 */
	@Override
	public void handleRequest(IpcRequest incomingRequest, IpcClient responder, AccessoryService handlerRegistry,
			BluetoothController rpcClient, CommandCallback ipcRequester) {
		
		this.responder = responder;
		this.incomingRequest = incomingRequest;
		this.rpcClient = rpcClient;
		this.ipcRequester = ipcRequester;
		this.handlerRegistry = handlerRegistry;
        
		// The registry is keyed by getNotificationMethod(), so a registered entry under this name is an instance
		// of this class.
		FirmwareUpgradeProcessHandler existingHandler = (FirmwareUpgradeProcessHandler) handlerRegistry.getListener(getNotificationMethod());

		if (incomingRequest.getCommand() == IpcCommand.UPGRADE_FIRMWARE_CONTINUE) {
            // resume the pending apply attempt of the handler already in progress
            if (existingHandler != null && existingHandler.pendingRetry != null) {
                existingHandler.pendingRetry.run();
                return;
            }
        } else if (incomingRequest.getCommand() == IpcCommand.UPGRADE_FIRMWARE) {
			// start process only if we do not have an existing handler
			if (existingHandler != null) {
                // Replies success without starting a second upgrade beside the one in progress.
                responder.sendResult(IpcResponseFactory.successResponse(this.incomingRequest));
				AppLogger.logEvent(LogCategory.IPC, "Ignoring UPGRADE_FIRMWARE IPC response since preExisting-FirmwareUpgradeHandler is in progress");
				return;
			}
		}

        // The same deviceId is later used as the record key for the post-condition update.
        deviceId = handlerRegistry.getConnectionState().fgIdentifier;

		// start by querying FG for the Version information

		Bundle bundle = JsonBundles.createJsonBundle(deviceId);
        // Runs when GET_VERSION_RPC answers; a failed reply, or one without a VersionRpc result,
        // ends the request with BAD_UUID.
        ResponseCallback<IpcResponse> getVersionInfoCallback = new ResponseCallback<IpcResponse>() {
            @Override
            public void onResponse(RmonResponse<IpcResponse> response) {
                IpcResponse ipcResponse = response.content;
                Bundle responseBundle = ipcResponse == null ? null : ipcResponse.data;

                // prepare file
                if(response.successful && responseBundle != null && responseBundle.getSerializable(QueryResult.queryResultKey) != null) {
                    VersionRpc versionResult = (VersionRpc) responseBundle.getSerializable(QueryResult.queryResultKey);
                    // find the current firmware upgrade spec
                    Bundle incomingBundle = incomingRequest.getBundle();
                    // A spec supplied in the request bundle takes priority over the lookup by
                    // installed version.
                    if (incomingBundle != Bundle.EMPTY && incomingBundle.getSerializable("FIRMWARE_UPGRADE_SPEC") != null) {
                        upgradeSpec = (FirmwareUpgradeSpec) incomingBundle.getSerializable("FIRMWARE_UPGRADE_SPEC");
                    } else {
						AppLogger.logEvent(LogCategory.DBS, "FirmwareUpgradeHandler VersionRpcQuery response "+GsonFactory.createGson().toJson(versionResult));
                        upgradeSpec = FirmwareUpgradeSpecFinder.findSpecForVersion(handlerRegistry.getContext(), versionResult);
                    }
                    // store the Universal Identifier
                    universalIdentifier = versionResult.getFgUniversalIdentifier();
                    upgradeFileName = upgradeSpec.getUpgradeFile();
                    // prepareFile reads upgradeSpec and universalIdentifier, so both must be set
                    // before this call.
                    prepareFile();
                } else {
                    AppLogger.logEvent(LogCategory.DBS, "Error!! getting VersionRpc from the Database: " + response.errorMessage);
                    responder.sendResult(IpcResponseFactory.errorResponseFromException(incomingRequest, IpcErrors.IpcError.BAD_UUID));
                }
            }
        };

        // handleRequest returns right after sending; the upgrade continues only from the callback.
        ipcRequester.sendRequest(new DefaultCommand(IpcCommand.GET_VERSION_RPC, bundle, getVersionInfoCallback));
	}
	
	@Override
	public final void onNotification(NotificationRpc rpc) {
	}

	@Override
	public final void onMessage(String json) {
	}

	/**
	 * Copies the spec's asset into the cache directory, opens it and records its size, then
	 * compares the asset's SHA-256 with the spec. Each failure answers the IPC request with an
	 * error reply (BAD_HASH, or BAD_UUID for an empty identifier) rather than a notification,
	 * because the request has not been answered yet.
	 */
	protected final void prepareFile() {
		String upgradeFileName = upgradeSpec.getUpgradeFile();
		try {
            File file = RMONTools.copyAssetToDirectory(responder.getContext(), upgradeFileName, responder.getContext().getCacheDir());
            firmwareSize = (int) file.length();
			upgradeFilePath = file.getAbsolutePath();
			upgradeFile = new RandomAccessFile(new File(upgradeFilePath), "r");
		} catch (IOException e) {
			AppLogger.logEvent(LogCategory.IPC,
					"Error!! FirmwareUpgradeHandler: " + upgradeFileName + " not found. Exception: "
							+ e.getMessage());
			responder.sendResult(IpcResponseFactory.errorResponseFromException(incomingRequest, IpcErrors.IpcError.BAD_HASH));
			return;
		}

		// Verify that the file has not been modified in the client
		try {
            // The digest is computed from the asset name, not read from upgradeFilePath.
            String digest = AssetDigest.computeAssetDigest(responder.getContext(), upgradeSpec.getUpgradeFile());
			
			if (!upgradeSpec.getUpgradeFileHash().equals(digest)) {
				AppLogger.logEvent(LogCategory.RPC, "Error!! Incorrect SHA256 digest for file. Expected: " + digest + " Received: " + upgradeSpec.getUpgradeFileHash());
				responder.sendResult(IpcResponseFactory.errorResponseFromException(incomingRequest, IpcErrors.IpcError.BAD_HASH));
				closeUpgradeFile();
				return;
			}else if(universalIdentifier != null && !universalIdentifier.isEmpty()){

	            // Success is replied only after both hash and identifier checks pass. Registering
	            // here makes a later UPGRADE_FIRMWARE see this instance as in progress. The
	            // authorization then runs in an AsyncTask, and its result resumes the flow in
	            // onPostExecute.
	            responder.sendResult(IpcResponseFactory.successResponse(this.incomingRequest));
	            // register this "ongoing UPGRADE_FIRMWARE" instance
	            handlerRegistry.registerListener(this);
	            // SHA-256 correct: fetch authorization and upgrade fw
	            new AuthorizationTask().execute(universalIdentifier, this.upgradeFileName);
			}else{
				AppLogger.logEvent(LogCategory.RPC, "Error!! Incorrect Universal Identifier for current connected FG");
				// Records the rejected identifier, null or empty, to analytics before replying
				// BAD_UUID.
				Map<String, String> params = new HashMap<String, String>();
				params.put(AnalyticsEvent.AnalyticsParam.UUID.name(), universalIdentifier);
				AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.DATA_VALIDATION_INVALID_UUID, params);
				responder.sendResult(IpcResponseFactory.errorResponseFromException(incomingRequest, IpcErrors.IpcError.BAD_UUID));
				closeUpgradeFile();
				return;
			}
		} catch (NoSuchAlgorithmException | IOException e) {
			AppLogger.logEvent(LogCategory.IPC,
					"Error!! Problems calculating SHA256 for file: " + upgradeSpec.getUpgradeFile());

			responder.sendResult(IpcResponseFactory.errorResponseFromException(incomingRequest, IpcErrors.IpcError.BAD_HASH));
			closeUpgradeFile();

			return;
		}

	}

    /**
     * Closes the handle before deleting the cached copy; called on apply success and on RPC error
     * or timeout.
     */
    public final void deleteFile() {
        closeUpgradeFile();
        RMONTools.deleteCachedFile(responder.getContext(), upgradeFilePath);
    }

    /**
     * Repeated calls do nothing, because the handle is set to null after closing; a failure to
     * close is only logged.
     */
    private void closeUpgradeFile() {
        if (upgradeFile != null) {
            try {
                upgradeFile.close();
            } catch (IOException e) {
                AppLogger.logEvent(LogCategory.IPC, "Error!! closing " + upgradeFilePath + ": " + e.getMessage());
            }
            upgradeFile = null;
        }
    }

    /**
	 * execute the initiate upgrade
	 */
	protected void initiateUpgrade() {
        // Handler() binds to the calling thread's Looper; initiateUpgrade is called from
        // onPostExecute, so block messages are handled on the main thread.
        transferHandler = new TransferHandler(this);
        FirmwareUpgradeRpcRequest.InitiateUpgradeRpcParams params = new FirmwareUpgradeRpcRequest.InitiateUpgradeRpcParams(firmwareSize);
        FirmwareUpgradeRpcRequest request = new FirmwareUpgradeRpcRequest(RpcCommand.INITIATE_UPGRADE, params);
        request.setCallback(new AbstractRpcCallback() {
            @Override
            public void execute() {
                // Without a typed reply, the default block size stays in effect.
                if(request.getResponse() != null) {
                    TransferBlockSizeRpc typedResponse = (TransferBlockSizeRpc) request.getResponse().getResult(request.getCommand());
                    if(typedResponse != null) {
                        transferBlockSize = typedResponse.getTransferBlockSize();

                    }
                }
                responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.INITIATED));
                // The first message starts the transfer loop; after that, each block's callback
                // posts the next message.
                transferHandler.sendEmptyMessage(0);
            }
        });
        rpcClient.sendRpc(request);
	}

	/**
	 * 
	 * @return true while part of the upgrade file has not been sent yet, false otherwise
	 */
	public final boolean hasMoreBlocks() {
		// With firmwareSize 1200 and 500-byte blocks this is true at offsets 0, 500 and 1000 and
		// false at 1200.
		return bytesSent < firmwareSize;
	}

    /**
	 * execute the next transfer block
	 */
	protected void sendNextBlock() {
        // Captured before readNextBlockHex advances bytesSent, so the RPC carries the start offset
        // of this block.
        int offset = bytesSent;
        FirmwareUpgradeRpcRequest.UpgradeDatBlockRpcParams params = new FirmwareUpgradeRpcRequest.UpgradeDatBlockRpcParams(readNextBlockHex(), offset, "AsciiHex");
        FirmwareUpgradeRpcRequest request = new FirmwareUpgradeRpcRequest(RpcCommand.UPGRADE_DATA_BLOCK, params);
        request.setCallback(new AbstractRpcCallback() {
            @Override
            public void execute() {
                // let the transfer handler decide on the next block
                new StringBuilder("callback: ").append(this).append(", ").append(Thread.currentThread());

                // Whatever the reply, the next step goes through TransferHandler instead of
                // sending from inside this callback.
                transferHandler.sendEmptyMessage(0);
            }
        });
        rpcClient.sendRpc(request);
	}

    /**
	 * @return next block of the file as hex, or null on error
     */
	protected final String readNextBlockHex() {
        try {
            // read from the first byte not sent yet
            upgradeFile.seek(bytesSent);
            byte[] buffer = new byte[transferBlockSize];
            // The last block is shorter: for 1200 bytes with a block size of 500, the reads are
            // 500, 500 and then 200.
            lastBlockLength = Math.min(transferBlockSize, firmwareSize - bytesSent);
            upgradeFile.readFully(buffer, 0, lastBlockLength);
            bytesSent += lastBlockLength;
            // Only the bytes actually read are hex-encoded, so the short last block carries no
            // zero padding.
            return RMONTools.bytesToHexString(Arrays.copyOfRange(buffer, 0, lastBlockLength));
        } catch (IOException e) {
            return null;
        }
	}
	
	/**
	 * Apply upgrade using authorization value
	 */
	public final void applyAuthenticatedUpgrade() {
        // Sends the spec's file hash, which was checked in prepareFile, together with the server
        // HMAC.
        FirmwareUpgradeRpcRequest.ApplyAuthenticatedUpgradeRpcParams params = new FirmwareUpgradeRpcRequest.ApplyAuthenticatedUpgradeRpcParams(upgradeSpec.getUpgradeFileHash(), authorizationHmac);
        FirmwareUpgradeRpcRequest request = new FirmwareUpgradeRpcRequest(RpcCommand.APPLY_AUTH_UPGRADE, params);
        request.setCallback(new AbstractRpcCallback() {
            @Override
            public void execute() {
                if(request.getResponse() != null) {
                    ApplyUpgradeResponseRpc typedResponse = (ApplyUpgradeResponseRpc) request.getResponse().getResult(request.getCommand());
                    // Only a positive estimate replaces the default delay.
                    if(typedResponse != null && typedResponse.getEstimatedApplySec() > 0) {
                        applyDelayMs = typedResponse.getEstimatedApplySec() * 1000;
                    }
                }
                // The cached file is deleted as soon as the device accepts the apply, before the
                // completion wait.
                deleteFile();
                responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.APPLIED, String.valueOf(applyDelayMs)));
                // The post-condition update and the long sleep run on a new thread, so this RPC
                // callback returns right away.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // update DB with a new post condition
                        String postConditionJson = GsonFactory.createGson().toJson(upgradeSpec.getPostCondition());
                        String requestJson = GsonFactory.createGson().toJson(new SetRecordAttributeRequest(deviceId, postConditionJson));
                        ipcRequester.sendRequest(new DefaultCommand(IpcCommand.UPDATE_FIRMWARE_UPGRADE_POST_CONDITION,
                                JsonBundles.createJsonBundle(requestJson), new ResponseCallback<IpcResponse>() {
                            @Override
                            public void onResponse(RmonResponse<IpcResponse> response) {
                                if (!response.successful) {
                                    AppLogger.logEvent(LogCategory.IPC, "FG device without upgrade post condition");
                                    return;
                                }
                                AppLogger.logEvent(LogCategory.DBS, "Post Condition stored with value : "+postConditionJson);
                            }
                        }));
                        try {
                            // Waits applyDelayMs plus 30000 ms, which is 75000 ms for a 45-second
                            // estimate.
                            Thread.sleep(applyDelayMs + EXTRA_APPLY_WAIT_MS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // COMPLETE is sent only if the device state is not ready after the wait;
                        // otherwise this thread sends nothing more.
                        if(!handlerRegistry.getConnectionState().flowGenState.isReady()) {
                            responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.COMPLETE));
                        }
                    }
                }).start();
                // Unregisters immediately, without waiting for the background thread, so a new
                // UPGRADE_FIRMWARE is not ignored during the wait.
                handlerRegistry.unregisterListener(FirmwareUpgradeProcessHandler.this);
            }

            @Override
            public void onError(ErrorRpc errorRpc) {
                Integer errorCode = errorRpc.getCode();
                // Unlike other errors, this path keeps the file open and the instance registered,
                // so a later CONTINUE can find the instance and resend the apply.
                if(errorCode == -11310) {
                    // device is in therapy: keep a retry ready for UPGRADE_FIRMWARE_CONTINUE
                    String.format("Error!! upgrading firmware. Error code: %d. Message: %s", errorCode, errorRpc.getMessage());

                    responder.sendNotification(mapErrorToStatus(errorRpc));

                    // The retry clears itself before resending, so one CONTINUE triggers one
                    // attempt; another in-therapy error sets a new retry.
                    pendingRetry = new Runnable() {
                        @Override
                        public void run() {
                            pendingRetry = null;
                            applyAuthenticatedUpgrade();
                        }
                    };
                } else {
                    // Other codes take the shared path: a mapped notification, deletion of the
                    // file and unregistration.
                    super.onError(errorRpc);
                }
            }
        });
        rpcClient.sendRpc(request);
	}

    /**
     * Code -11310 becomes IN_THERAPY and every other code becomes FAILED.
     */
    public static RmonFirmwareUpgradeNotification mapErrorToStatus(ErrorRpc errorRpc) {
        Integer errorCode = errorRpc.getCode();
        switch(errorCode) {
            case -11310:
                return new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.IN_THERAPY);
            default:
                return new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.FAILED);
        }
    }
	
	/**
	 * Receives the universal identifier and the package name as params and asks the account
	 * manager for an authorization in the background; an IOException yields a null result.
	 * onPostExecute then either starts the device upgrade or ends this one.
	 */
	final class AuthorizationTask extends AsyncTask<String, Void, RmonResponse<AuthorizationResponse>> {
		String guid;
		String packageName;

		@Override
		protected RmonResponse<AuthorizationResponse> doInBackground(String... params) {
			guid = params[0];
			packageName = params[1];
			new StringBuilder("Requesting authentication code for GUID: ").append(guid).append(" and package: ").append(packageName);
			try {
				return AccountManager.getInstance().authorize(guid, packageName);
			} catch (IOException e) {
				AppLogger.logEvent(LogCategory.UserAction, e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(RmonResponse<AuthorizationResponse> result) {
			super.onPostExecute(result);
			// A pinning failure reported by the connector hands off to APP_SECURITY_UPDATE and
			// ends this upgrade.
			if (result != null && result.hasError() && result.errorCode == DorveDorConnector.pinningFailureErrorCode){
				// notify client that AppSecurity update is required; then let AppSecurityUpdate proceed
				responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.SSL_PIN_VALIDATION_ERROR));
				handlerRegistry.handleIpcMessage(new RmonIpcDelegate(responder), new IpcRequest(IpcCommand.APP_SECURITY_UPDATE));
				closeUpgradeFile();
				handlerRegistry.unregisterListener(FirmwareUpgradeProcessHandler.this);
			} else if (result == null || result.content == null || result.content.getFirmware() == null || result.content.getFlowGenerator() == null ||
					result.content.getFlowGenerator().getIdentificationProfiles() == null ||
					result.content.getFlowGenerator().getIdentificationProfiles().getProduct() == null) {
				// Any missing part of the reply that the checks below need is treated as a server
				// error.
				closeUpgradeFile();
                responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.SERVER_ERROR));
				handlerRegistry.unregisterListener(FirmwareUpgradeProcessHandler.this);
			} else {
				// The reply must be successful and must echo both the package name and the
				// identifier that were sent; otherwise the authorization is discarded.
				boolean validPackageAndUI = result.successful
						&& packageName.equals(result.content.getFirmware().getPackageIdentifier())
						&& guid.equals(result.content.getFlowGenerator().getIdentificationProfiles().getProduct().getUniversalIdentifier());
				
				final String authorization = validPackageAndUI ? result.content.getFirmware().getAuthorization() : null;

				if (authorization == null) {
					closeUpgradeFile();
                    responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.SERVER_ERROR));
					handlerRegistry.unregisterListener(FirmwareUpgradeProcessHandler.this);
					return;
				}
				
				// initiate firmware upgrade
				authorizationHmac = RMONTools.decodeBase64ToHex(authorization); // convert to hex
				new StringBuilder("Successfully received the hmac value = ").append(authorizationHmac);
				initiateUpgrade();
			}
		}
	}

	/**
	 * Shared failure handling for the upgrade RPCs: notify the client, delete the cached file and
	 * unregister. Subclasses supply execute() for the success path and may override onError, as
	 * the apply callback does.
	 */
	public abstract class AbstractRpcCallback implements RpcRequest.RpcCallback {
        protected AbstractRpcCallback() {
        }

        @Override
        public void onError(ErrorRpc errorRpc) {
            Integer errorCode = errorRpc.getCode();
            String.format("Error!! upgrading firmware. Error code: %d. Message: %s", errorCode, errorRpc.getMessage());
            responder.sendNotification(mapErrorToStatus(errorRpc));
            deleteFile();
            handlerRegistry.unregisterListener(FirmwareUpgradeProcessHandler.this);
        }

        @Override
        public void onTimeout() {
            // A timeout is reported as TIMEOUT directly, without going through mapErrorToStatus.
            responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.TIMEOUT));
            deleteFile();
            handlerRegistry.unregisterListener(FirmwareUpgradeProcessHandler.this);
        }

    }

    /**
     * Static, holding an explicit owner; each message either sends one block or, once none remain,
     * ends the transfer and starts the apply.
     */
    static final class TransferHandler extends Handler {
        private final FirmwareUpgradeProcessHandler owner;

        public TransferHandler(FirmwareUpgradeProcessHandler owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            // send the next block, or apply the upgrade once every block is transferred
            new StringBuilder("UpgradeDataBlockHandler.handleMessage(): ").append(Thread.currentThread());
            if(owner.hasMoreBlocks()) {
                owner.sendNextBlock();
                // Progress is computed after the block is read, so after the first 500-byte block
                // of a 1200-byte file it reads "500 / 1200".
                String params = owner.bytesSent + " / " + owner.firmwareSize; // progress params
                owner.responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.TRANSFERRING, params));
            } else {
                owner.responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.TRANSFERRED));
                // The transfer loop ends here; the apply step no longer uses the handler.
                owner.transferHandler = null;
                owner.applyAuthenticatedUpgrade();
            }
        }
    }
}
