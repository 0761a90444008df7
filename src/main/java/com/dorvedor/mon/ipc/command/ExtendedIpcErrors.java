/*
 * Adds no members; it only exposes IpcErrors under a second name.
 */
package com.dorvedor.mon.ipc.command;

public interface ExtendedIpcErrors extends IpcErrors {
}
