/*
 * Represents one IPC command in flight: a command type, a data Bundle, an optional response
 * callback and a numeric id that lets a reply be matched to it. Requests built locally get a fresh
 * id and, when the command has a nonzero timeout, start a timer that notifies registered
 * listeners. deliverResponse and cancelTimeout are the hooks for an arriving reply. toMessage and
 * fromMessage carry a request across an Android Message, with the command id in what and the
 * request id in arg1.
 */
package com.dorvedor.mon.ipc.command;

import android.os.Bundle;
import android.os.Message;

import com.dorvedor.mon.bluetooth.timeout.TimeoutThread;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.utils.log.AppLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IpcRequest {
    /**
     * Advanced only by the public constructor; requests rebuilt by fromMessage keep the sender's
     * id instead of taking a new one.
     */
    private static int nextId = 0;                 // Static counter for id generation

    public static enum Origin {
        BT_SERVICE, APPLICATION, DB_SERVICE
    }

    protected final int id;                        // Unique command id
    protected final IpcCommand command;        // The type of this command
    protected final Bundle bundle;                 // Bundle to attach to the command Message
    protected final ResponseCallback callback;     // Callback executed when a response is received
    /**
     * Read only when the timer fires; listeners added after that are never called.
     */
    protected final Set<CommandListener> listeners = new HashSet<CommandListener>();

    private String processName = "UNKNOWN";
    private TimeoutThread timer;

    /**
     * Compares id, command, listeners, callback and processName. Bundle and timer are ignored, so
     * two requests with the same id but different data are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof IpcRequest))
            return false;
        IpcRequest other = (IpcRequest) o;
        if (this.id != other.id)
            return false;
        IpcCommand this$command = this.command;
        IpcCommand other$command = other.command;
        if (this$command == null ? other$command != null : !this$command
                .equals(other$command))
            return false;
        Set this$listeners = this.listeners;
        Set other$listeners = other.listeners;
        if (this$listeners == null ? other$listeners != null : !this$listeners
                .equals(other$listeners))
            return false;
        ResponseCallback this$callback = this.callback;
        ResponseCallback other$callback = other.callback;
        if (this$callback == null ? other$callback != null : !this$callback
                .equals(other$callback))
            return false;
        String this$processName = this.processName;
        String other$processName = other.processName;
        if (this$processName == null ? other$processName != null : !this$processName
                .equals(other$processName))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. Because listeners can change, the hash changes after
        // each addListener that adds a new entry.
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.id;
        IpcCommand $command = this.command;
        result = result * PRIME + ($command == null ? 0 : $command.hashCode());
        Set $listeners = this.listeners;
        result = result * PRIME + ($listeners == null ? 0 : $listeners.hashCode());
        ResponseCallback $callback = this.callback;
        result = result * PRIME + ($callback == null ? 0 : $callback.hashCode());
        String $processName = this.processName;
        result = result * PRIME + ($processName == null ? 0 : $processName.hashCode());
        return result;
    }

    public interface CommandListener {
        void onCommandTimeout(final IpcCommand command);
    }

    public final int getId() {
        return this.id;
    }

    public final IpcCommand getCommand() {
        return this.command;
    }

    /**
     * Used only by fromMessage: it keeps the incoming id, has no callback, never starts a timer
     * and leaves nextId untouched.
     */
    private IpcRequest(int id, final IpcCommand command,
                       final Bundle bundle) {
        this.id = id;
        this.command = command;
        this.bundle = bundle;
        this.callback = null;
    }

    public IpcRequest(final IpcCommand command,
                      final Bundle bundle, final ResponseCallback callback, String name) {
        // Post-increment, so the first request gets id 0 and the next gets 1.
        this.id = (nextId++);
        this.command = command;
        this.bundle = bundle;
        this.callback = callback;
        // A null name keeps the default "UNKNOWN".
        if (name != null) {
            this.processName = name;
        }
        // With a timeout of 0, timer stays null and cancelTimeout returns at once.
        if (command.timeout != 0) {
            // Notifies the listeners if the command times out
            this.timer = new TimeoutThread(command.timeout, new TimeoutThread.TimeoutListener() {
                @Override
                public final void onTimeout() {
                    // With no listeners, the timeout passes silently and is not even logged.
                    if (listeners.isEmpty()) {
                        return;
                    }
                    AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! Timeout in IPC Command:" + command + " in process " + processName);
                    Iterator it = IpcRequest.this.listeners.iterator();
                    while (it.hasNext()) {
                        CommandListener listener = (CommandListener) it.next();
                        StringBuilder str = new StringBuilder().append(IpcRequest.this.processName).append("\tIPC Command: ").append(IpcRequest.this.command).append(" scheduleTimeout execute onTimeout");
                        // Each listener is told once; the order follows the HashSet and is
                        // unspecified.
                        listener.onCommandTimeout(command);
                    }
                }
            });
            // The timer runs from construction, not from when the message is sent.
            this.timer.start();
        }
    }

    public final Bundle getBundle() {
        return this.bundle;
    }

    public IpcRequest(final IpcCommand command) {
        this(command, (Bundle) null);
    }

    public IpcRequest(final IpcCommand command,
                      final Bundle bundle) {
        this(command, bundle, (ResponseCallback) null, null);
    }

    public IpcRequest(final IpcCommand command,
                      final Bundle bundle, final ResponseCallback callback) {
        this(command, bundle, callback, null);
    }

    /**
     * IpcCommand.forId maps what back to the command; the result has no callback or timer.
     */
    public static IpcRequest fromMessage(final Message message) {
        int id = message.arg1;
        IpcCommand command = IpcCommand.forId(message.what);
        Bundle data = message.getData();

        return new IpcRequest(id, command, data);
    }

    public final Message toMessage() {
        // The Bundle is attached as is, so later changes to it show in the Message.
        Message msg = Message.obtain();
        msg.what = this.command.id;
        msg.arg1 = this.id;
        msg.setData(this.bundle);
        return msg;
    }

    /**
     * Does nothing when no callback was given, as with requests built by fromMessage.
     */
    public final void deliverResponse(final RmonResponse<IpcResponse> response) {
        if (this.callback != null) {
            this.callback.onResponse(response);
        }
    }

    /**
     * Clearing timer after the first cancel makes any later call return early.
     */
    public final void cancelTimeout() {
        if (this.timer == null) {
            return;
        }
        this.timer.cancel();
        this.timer = null;
    }

    public final void addListener(CommandListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public String toString() {
        // Only the command name is printed, so the id and process do not show.
        return this.command.name();
    }
}
