/*
 * View side of the presenter pairing: it returns its Presenter and shows error dialogs for IPC
 * responses.
 */
package com.dorvedor.mon.ui.base;

import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.rmon.IpcResponse;

/**
 * BaseView for the MVP module.
 */

public interface BaseView {

    Presenter getPresenter();

    void showErrorDialog(RmonResponse<IpcResponse> response, BaseBluetoothActivity.TimeoutDialog dialog);

}
