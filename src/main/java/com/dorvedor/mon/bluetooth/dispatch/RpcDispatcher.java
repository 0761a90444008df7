/*
 * Runs RPC work one task at a time on a background thread. Each dispatched request is turned into
 * JSON and encoded by a FigWrapper; when the request is null, pending transmit data is pulled
 * instead. The resulting bytes are posted back to the main thread for the caller's ResultCallback.
 * The FigWrapper is encrypted when ModelHolder holds a session key and unencrypted otherwise, and
 * its log output goes to AppLogger.
 */
package com.dorvedor.mon.bluetooth.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.fig.FigWrapper;
import com.dorvedor.mon.model.manager.ModelHolder;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RpcDispatcher {
    private static RpcDispatcher instance;
    // Hands finished encode results back on the main thread
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // 456 marks encode results and other message codes are ignored, so the callback always
            // runs on the main thread.
            if (msg.what == 456) {
                RpcEncodeTask task = (RpcEncodeTask) msg.obj;
                task.callback.onResult(task.result);
            }
        }
    };
    /**
     * One core thread and one maximum thread over an unbounded queue mean tasks run one at a time
     * in submission order. Extra tasks wait instead of being rejected.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue());

    public interface ResultCallback {
        void onResult(byte[] data);
    }

    private RpcDispatcher() {
    }

    /**
     * Creates the single shared dispatcher on first use. The method is synchronized so that
     * concurrent first calls get the same instance.
     */
    public static synchronized RpcDispatcher getInstance() {
        if (instance == null) {
            instance = new RpcDispatcher();
        }

        return instance;
    }

    public final void dispatch(RpcRequest req, ResultCallback cb) {
        executor.execute(new RpcEncodeTask(handler, req, cb));
    }

    static final class RpcEncodeTask implements Runnable {
        final ResultCallback callback;
        private final Handler handler;
        byte[] result;
        private final RpcRequest request;

        public RpcEncodeTask(Handler handler, RpcRequest request, ResultCallback callback) {
            this.handler = handler;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public final void run() {
            // Without a request, pending transmit data is pulled instead
            if (this.request != null) {
                String encodedText = this.request.toJson();
                "NCP encode: ".concat(String.valueOf(encodedText));
                FigWrapper figWrapper = createFigWrapper();
                this.result = figWrapper.encode(encodedText);
            } else {
                FigWrapper figWrapper = createFigWrapper();
                this.result = figWrapper.pullTxData();
            }

            // The task itself is the message payload, so the handler reads both the callback and
            // the result from it.
            Message.obtain(this.handler, 456, this).sendToTarget();
        }
    }

    /**
     * This task does not use the main-thread handler, so the thread its DecodeCallback runs on
     * depends on FigWrapper.decode and on who executes the task.
     */
    public static final class RpcDecodeTask implements Runnable {
        private byte[] data;
        private FigWrapper.DecodeCallback callback;

        public RpcDecodeTask(byte[] data, FigWrapper.DecodeCallback callback) {
            this.data = data;
            this.callback = callback;
        }

        @Override
        public final void run() {
            FigWrapper figWrapper = createFigWrapper();
            figWrapper.decode(this.data, this.callback);
        }
    }

    /**
     * Called for every task, so the session key is read again each time. A key set or cleared
     * between tasks decides the mode of the next encode or decode.
     */
    static FigWrapper createFigWrapper() {
        ModelHolder modelHolder = ModelHolder.getInstance();
        FigWrapper.LogLevel logLevel = SharedPrefsNames.getFigLogLevel();
        SharedPrefsNames.loadSettings();
        FigWrapper result;
        if (modelHolder.sessionKey != null) {
            result = FigWrapper.getEncryptedInstance(modelHolder.sessionKey, logLevel);
        } else {
            result = FigWrapper.getUnencryptedInstance(logLevel);
        }
        result.setLogListener(new FigWrapper.LogListener() {
            @Override
            public final void onLog(String log) {
                AppLogger.logEvent(AppLogger.LogCategory.FIG, log);
            }
        });
        return result;
    }
}
