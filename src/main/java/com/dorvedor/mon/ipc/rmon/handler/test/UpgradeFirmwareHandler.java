/*
 * Test version of the firmware upgrade. handleRequest either stops a running instance or reads the
 * apply and retry options before handing off to the superclass. initiateUpgrade sends
 * INITIATE_UPGRADE, and its callback starts a loop. UpgradeDataBlockHandler sends one block per
 * message, and each acknowledged block posts the next message. When no blocks remain it sends
 * CHECK_UPGRADE_FILE, which can apply the upgrade. The synchronized upgradeActive flag lets
 * another request stop the loop at its next check, which also unregisters this listener.
 */
package com.dorvedor.mon.ipc.rmon.handler.test;

import android.os.Handler;
import android.os.Message;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.bluetooth.rpc.request.FirmwareUpgradeRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.TransferBlockSizeRpc;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.ipc.rmon.RmonFirmwareUpgradeNotification;
import com.dorvedor.mon.ipc.rmon.RmonFirmwareUpgradeNotification.FirmwareUpgradePhase;
import com.dorvedor.mon.ipc.rmon.handler.FirmwareUpgradeProcessHandler;
import com.dorvedor.mon.ipc.rmon.handler.FirmwareUpgradeProcessHandler.AbstractRpcCallback;

public final class UpgradeFirmwareHandler extends FirmwareUpgradeProcessHandler {
    /**
     * Cleared only by stop(). Once false, each later isActive() call returns false.
     */
    private boolean upgradeActive = true;
    /**
     * Allowed retries per block after a timeout, read from the request bundle. The counter is
     * reset to 0 after each acknowledged block.
     */
    int maxRetryCount = 0;
    int retryCount = 0;
    /** whether the upgrade will be applied at the end of the transfer, or not */
    boolean shouldApply;
    /**
     * Null once the transfer finishes or stops, which tells late block callbacks not to post
     * further messages.
     */
    UpgradeDataBlockHandler upgradeHandler;

    /**
     * Each message advances the transfer by one step: stop, send the next block with a progress
     * notification, or finish and verify the file.
     */
    protected static final class UpgradeDataBlockHandler extends Handler {
        private final UpgradeFirmwareHandler owner;

        public UpgradeDataBlockHandler(UpgradeFirmwareHandler owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            String data;

            // When the upgrade is stopped, the loop ends quietly with no further notification.
            if (!owner.isActive()) {
                owner.upgradeHandler = null;
            } else if (owner.hasMoreBlocks()) {
                owner.sendNextBlock();

                // Progress is reported as "bytesSent / firmwareSize", using the values right after
                // sendNextBlock.
                data = owner.bytesSent + " / " + owner.firmwareSize;
                owner.responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.TRANSFERRING, data));
            } else {
                owner.responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.TRANSFERRED));
                owner.upgradeHandler = null;
                owner.checkUpgradeFile();
            }
        }
    }

    /**
     * Stops the upgrade asynchronously.
     */
    private synchronized void stop() {
        upgradeActive = false;
    }

    /**
     * Checks whether the upgrade should continue, or not.
     */
    private synchronized boolean isActive() {
        // Unregistering happens here, so any step that finds the upgrade stopped also detaches the
        // listener.
        if (!upgradeActive) {
            handlerRegistry.unregisterListener(this);
            return false;
        }
        return true;
    }

    @Override
    public final void handleRequest(IpcRequest ipcRequest, IpcClient ipcResponder, AccessoryService accessoryService, BluetoothController bluetoothManager, CommandCallback commandCallback) {
        // With the flag false, this request cancels the instance registered under
        // "UpgradeFirmwareHandler" and replies success at once. It does this even if none was
        // running.
        boolean shouldContinue = ipcRequest.getBundle().getBoolean("FIRMWARE_UPGRADE_SHOULD_CONTINUE", true);
        if (!shouldContinue) {
            UpgradeFirmwareHandler upgradeFirmwareHandler = (UpgradeFirmwareHandler) accessoryService.getListener("UpgradeFirmwareHandler");
            if (upgradeFirmwareHandler != null) {
                upgradeFirmwareHandler.stop();
            }
            ipcResponder.sendResult(IpcResponseFactory.successResponse(ipcRequest));
            return;
        }
        // Defaults to true, so the upgrade is applied after verification unless the request says
        // otherwise.
        shouldApply = ipcRequest.getBundle().getBoolean("FIRMWARE_UPGRADE_SHOULD_APPLY", true);
        // Defaults to 0, so a block timeout fails the upgrade on the first attempt.
        maxRetryCount = ipcRequest.getBundle().getInt("FIRMWARE_UPGRADE_TRANSFER_BLOCK_RETRY_COUNT", 0);
        super.handleRequest(ipcRequest, ipcResponder, accessoryService, bluetoothManager, commandCallback);
    }

    @Override
    public final void initiateUpgrade() {
        // Created before the RPC is sent, because the response callback posts to it.
        upgradeHandler = new UpgradeDataBlockHandler(this);
        FirmwareUpgradeRpcRequest.InitiateUpgradeRpcParams params = new FirmwareUpgradeRpcRequest.InitiateUpgradeRpcParams(firmwareSize);
        FirmwareUpgradeRpcRequest request = new FirmwareUpgradeRpcRequest<>(RpcCommand.INITIATE_UPGRADE, params);
        request.setCallback(new AbstractRpcCallback() {
            @Override
            public final void execute() {
                // Without a readable block size in the reply, the inherited transferBlockSize
                // keeps its current value.
                if (request.getResponse() != null) {
                    TransferBlockSizeRpc transferBlockSize = (TransferBlockSizeRpc) request.getResponse().getResult(request.getCommand());
                    if (transferBlockSize != null) {
                        UpgradeFirmwareHandler.this.transferBlockSize = transferBlockSize.getTransferBlockSize();
                    }
                }
                responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.INITIATED));
                // Posts the first message, which sends block one.
                upgradeHandler.sendEmptyMessage(0);
            }
        });
        rpcClient.sendRpc(request);
    }

    @Override
    public final void sendNextBlock() {
        if (!isActive()) {
            upgradeHandler = null;
            return;
        }
        // The offset sent with the block is bytesSent as it was before readNextBlockHex is called.
        int sequences = bytesSent;
        FirmwareUpgradeRpcRequest.UpgradeDatBlockRpcParams params = new FirmwareUpgradeRpcRequest.UpgradeDatBlockRpcParams(readNextBlockHex(), sequences, "AsciiHex");
        FirmwareUpgradeRpcRequest request = new FirmwareUpgradeRpcRequest<>(RpcCommand.UPGRADE_DATA_BLOCK, params);
        request.setCallback(new AbstractRpcCallback() {
            @Override
            public final void execute() {
                retryCount = 0;
                // A null handler means the transfer was stopped or finished, so no next step is
                // posted.
                if (upgradeHandler == null) {
                    return;
                }
                upgradeHandler.sendEmptyMessage(0);
            }

            @Override
            public final void onTimeout() {
                // For example, with maxRetryCount 2, the block is resent twice and the third
                // timeout fails the upgrade.
                if (retryCount < maxRetryCount) {
                    retryCount++;
                    // Winds bytesSent back by the last block's length, so the re-posted message
                    // starts again from the earlier offset.
                    bytesSent -= lastBlockLength;
                    upgradeHandler.sendEmptyMessage(0);
                } else {
                    responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.FAILED));
                    deleteFile();
                    handlerRegistry.unregisterListener(UpgradeFirmwareHandler.this);
                }
            }
        });
        rpcClient.sendRpc(request);
    }

    protected final void checkUpgradeFile() {
        if (!isActive()) {
            upgradeHandler = null;
            return;
        }
        // Verification sends the upgrade file hash from upgradeSpec.
        FirmwareUpgradeRpcRequest.CheckUpgradeFileRpcParams params = new FirmwareUpgradeRpcRequest.CheckUpgradeFileRpcParams(upgradeSpec.getUpgradeFileHash());
        FirmwareUpgradeRpcRequest request = new FirmwareUpgradeRpcRequest<>(RpcCommand.CHECK_UPGRADE_FILE, params);
        request.setCallback(new AbstractRpcCallback() {
            @Override
            public final void execute() {
                responder.sendNotification(new RmonFirmwareUpgradeNotification(FirmwareUpgradePhase.VERIFIED));
                // VERIFIED is reported in every case, but the upgrade is applied only when
                // shouldApply is set.
                if (shouldApply) {
                    applyAuthenticatedUpgrade();
                }
                // The listener is removed after verification whether or not the upgrade was
                // applied.
                handlerRegistry.unregisterListener(UpgradeFirmwareHandler.this);
            }
        });
        rpcClient.sendRpc(request);
    }
}
