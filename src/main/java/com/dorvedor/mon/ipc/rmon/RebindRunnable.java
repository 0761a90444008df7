package com.dorvedor.mon.ipc.rmon;

final class RebindRunnable implements Runnable {

    final IpcManager manager;

    /**
     * create a rebind runnable
     *
     * @param manager the ipc manager
     */
    RebindRunnable(IpcManager manager) {
        this.manager = manager;
    }

    // execute a rebind on the ipc manager
    @Override
    public void run() {
        // Zeroing the count makes acquireBinding bind again, starting at 1. The old listener is
        // then moved to the current singleton.
        manager.serviceBound = false;
        manager.bindCount.set(0);
        IpcManager.getInstance().acquireBinding();
        IpcManager.instance.setRmonListener(manager.listener);
    }
}
