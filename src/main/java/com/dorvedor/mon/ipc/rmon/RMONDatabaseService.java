/*
 * Runs database queries for a bound client in another process over a Messenger. Messages arrive in
 * DatabaseHandler on a background HandlerThread. A BIND_SERVICE message records the client's reply
 * Messenger and is acknowledged; any other message becomes an IpcRequest that a QueryTask runs on
 * a three-thread pool. processQuery picks a QueryResult type from the command, and for
 * UTIL__CREATE_RECORD also from the record type. The query's bundle becomes the response, which is
 * turned into a Message and sent to the client recorded when the request arrived. onCreate also
 * schedules a daily job that deletes expired sleep records.
 */
package com.dorvedor.mon.ipc.rmon;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.IpcErrors.IpcError;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.ipc.rmon.request.DataSyncDatesQuery;
import com.dorvedor.mon.ipc.rmon.request.DeleteAllAction;
import com.dorvedor.mon.ipc.rmon.request.ErrorLogSyncRequest;
import com.dorvedor.mon.ipc.rmon.request.FirmwareUpgradeConditionQuery;
import com.dorvedor.mon.ipc.rmon.request.ImportSessionsAction;
import com.dorvedor.mon.ipc.rmon.request.LoggedDataExportRequest;
import com.dorvedor.mon.ipc.rmon.request.LoggedDataSync;
import com.dorvedor.mon.ipc.rmon.request.SaveSettingsRequest;
import com.dorvedor.mon.ipc.rmon.request.SetRecordAttributeRequest;
import com.dorvedor.mon.ipc.rmon.request.SetRecordFieldRequest;
import com.dorvedor.mon.ipc.rmon.request.SetRecordNameRequest;
import com.dorvedor.mon.ipc.rmon.request.StartTherapyRequest;
import com.dorvedor.mon.ipc.rmon.request.StopTherapyRequest;
import com.dorvedor.mon.ipc.rmon.request.UpdateTherapyRequest;
import com.dorvedor.mon.ipc.rmon.request.VersionQuery;
import com.dorvedor.mon.ipc.rmon.request.VersionUpdateRequest;
import com.dorvedor.mon.model.messages.MessageMapper;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.log.AppLogger.LogCategory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RMONDatabaseService extends Service{


    /**
     * Shared by the handler, which only enqueues, and by onDestroy, which shuts it down on the
     * handler thread.
     */
    private ThreadPoolExecutor executor;
    /**
     * The single Messenger every binding client receives; its handler runs on thread.
     */
    private Messenger messenger;
    private HandlerThread thread;


    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logEvent(LogCategory.DBS, "RMONDatabaseService onCreate");

        //Create and start handler thread
        thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Pool of three threads that executes the received queries
        executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

        // The handler only enqueues, so a slow query does not hold up bind messages. With three
        // threads and an unbounded queue, requests beyond three wait instead of being rejected.
        messenger = new Messenger(new DatabaseHandler(thread.getLooper(), executor));

        // Daily deletion of the sleep records older than the sync window (RMONJobSchedulerService)
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        // Job id 1 is fixed. Scheduling a job with an existing id replaces it, so each onCreate
        // re-arms the same daily job instead of adding another.
        jobScheduler.schedule(new JobInfo.Builder(1, new ComponentName(this, RMONJobSchedulerService.class))
                .setPeriodic(TimeUnit.DAYS.toMillis(1)).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StringBuilder command = new StringBuilder();
        command.append("RMONDatabaseService onStartCommand Pid:");
        command.append(Process.myPid());

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.logEvent(LogCategory.DBS, "RMONDatabaseService onDestroy");
        // Queries already received still run: the pool is shut down behind them on the handler
        // thread, which then ends.
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                executor.shutdown();
            }
        });
        // quitSafely lets already-posted messages, including the shutdown, run before the looper
        // ends; messages posted after this are not delivered.
        thread.quitSafely();
    }


    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.logEvent(LogCategory.DBS, "RMONDatabaseService onBind");
        // Every client binds to the same Messenger, so all requests go through one DatabaseHandler
        // and its single replyTo.
        return messenger.getBinder();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        AppLogger.logEvent(LogCategory.DBS, "RMONDatabaseService unBind!!");
        super.unbindService(conn);
    }

    @Override
    public void onRebind(Intent intent) {
        AppLogger.logEvent(LogCategory.DBS, "RMONDatabaseService onRebind!!");
        super.onRebind(intent);
    }

    /**
     * Static and stateless, called on a pool thread. Any exception is caught and turned into a
     * DB_ERROR response, whether it comes from a missing bundle, an unknown command, a query
     * constructor or getBundle. On success the query's bundle is wrapped as the response.
     */
    public static RmonResponse<IpcResponse> processQuery(IpcRequest command) {

        QueryResult query = null;
        try {
            // Create query according to type
            final IpcCommand type = command.getCommand();
            final Bundle data = command.getBundle();
            // Either key may be absent. A null json is passed on as is, and a null recordType
            // matters only for UTIL__CREATE_RECORD.
            final String json = data.getString("com.dorvedor.mon.model.local.json_string");
            final String recordType = data.getString("com.dorvedor.mon.model.local.record_type");
            switch (type) {
                case GET_VERSION_RPC:
                    query = new VersionQuery(json);
                    break;
                case CREATE_THERAPY_SESSION:
                    query = new StartTherapyRequest(json);
                    break;
                case STOP_THERAPY_SESSION:
                    query = new StopTherapyRequest(json);
                    break;
                case UPDATE_VERSION:
                    query = new VersionUpdateRequest(json);
                    break;
                case UPDATE_SERIAL_NUMBER:
                    query = new SetRecordFieldRequest(json);
                    break;
                case UPDATE_THERAPY_RUN_METER:
                    query = new SetRecordNameRequest(json);
                    break;
                case ADD_LOGGED_DATA:
                    query = new LoggedDataSync(json);
                    break;
                case GET_DATA_SYNC_DATES:
                    query = new DataSyncDatesQuery(json);
                    break;
                case UPDATE_ERROR_LOGS_DATE:
                    query = new ErrorLogSyncRequest(json);
                    break;
                case GET_FIRMWARE_UPGRADE_POST_CONDITION:
                    query = new FirmwareUpgradeConditionQuery(json);
                    break;
                case UPDATE_FIRMWARE_UPGRADE_POST_CONDITION:
                    query = new SetRecordAttributeRequest(json);
                    break;
                case UPDATE_SETTINGS:
                    query = new SaveSettingsRequest(json);
                    break;

                case UTIL__CREATE_RECORD:
                    // The record type is matched case-insensitively, so "SleepRecord" selects
                    // ImportSessionsAction. A null type throws here, and an unmatched one leaves
                    // query null so the later getBundle call fails; both end in the DB_ERROR path.
                    switch (recordType.toLowerCase()) {
                        case "sleeprecord":
                            query = new ImportSessionsAction(json);
                            break;
                        case "therapysession":
                            query = new LoggedDataExportRequest(json);
                            break;
                        case "aboutairmini":
                            query = new UpdateTherapyRequest(json);
                            break;
                        case "serialnumber":
                            query = new SetRecordFieldRequest(json);
                            break;
                        case "therapyrunmeter":
                            query = new SetRecordNameRequest(json);
                            break;
                        default:
                            break;
                    }
                    break;

                case UTIL__CLEAR_ALL:
                    // Takes no JSON.
                    query = new DeleteAllAction();
                    break;

                default:
                    // Thrown inside the try, so an unsupported command also ends as DB_ERROR
                    // instead of escaping to the pool thread.
                    throw new IllegalArgumentException("Unable to create query for type: " + type);
            }

            // getBundle() runs synchronously on this pool thread, and its Bundle becomes the
            // response payload.
            return IpcResponseFactory.successResponseWithBundle(command, query.getBundle());
        } catch (Exception e) {
            String message = "Error!! Query not executed " + e.getMessage();

            // The class name is added only when construction succeeded. A failure inside getBundle
            // logs "SetRecordFieldRequest Error!! Query not executed ...", while constructor
            // failures log without the prefix.
            if (query != null) {
                message = query.getClass().getSimpleName() + " " + message;
            }
            RMONDatabaseService.class.getSimpleName();
            AppLogger.logEvent(LogCategory.DBS, message);
            return IpcResponseFactory.errorResponse(command, IpcError.DB_ERROR.code, IpcError.DB_ERROR.getMessage());
        }
    }

    /**
     * Runs on the service's HandlerThread, so replyTo is read and written only on that thread.
     */
    public static final class DatabaseHandler extends Handler {
        /**
         * The last client that sent BIND_SERVICE; a later bind replaces it, and it is null until
         * the first bind.
         */
        private Messenger replyTo;
        private ThreadPoolExecutor executor;

        public DatabaseHandler(Looper looper, ThreadPoolExecutor executor) {
            super(looper);
            this.executor = executor;
        }


        /**
         * Everything is read from the Message before returning, because the Looper recycles it
         * after dispatch. The reply target is captured into each QueryTask when it is enqueued, so
         * a later bind does not redirect queued responses, and requests before any bind carry a
         * null replyTo.
         */
        @Override
        public final void handleMessage(Message msg) {
            String trace = "RMONDatabaseServiceHandler IPCQuery handleMessage " + msg;

            // Bind request: remember the client and acknowledge it
            if (msg.what == IpcCommand.BIND_SERVICE.id) {
                this.replyTo = msg.replyTo;
                // The acknowledgement carries only BIND_SERVICE as its what value.
                sendReply(replyTo, obtainMessage(IpcCommand.BIND_SERVICE.id));
                return;
            }

            // Create command out of message
            final IpcRequest command = IpcRequest.fromMessage(msg);

            // Queries run on the pool, not strictly in order
            executor.execute(new QueryTask(command, replyTo));
        }

        /**
         * Used on pool threads for query replies and on the handler thread for bind
         * acknowledgements. A RemoteException, such as from a client whose process has died, is
         * logged and the reply is dropped without retry.
         */
        private static void sendReply(Messenger replyTo, Message reply) {
            try {
                replyTo.send(reply);
            } catch (RemoteException e) {
                AppLogger.logEvent(LogCategory.DBS, "Error!! RemoteException when sending message to BTService" + e.toString());
            }
        }

        /**
         * Pairs one request with the reply target that was current when it was enqueued.
         */
        static final class QueryTask implements Runnable {

            private final IpcRequest query;
            private final Messenger replyTo;

            public QueryTask(IpcRequest query, Messenger replyTo) {
                this.query = query;
                this.replyTo = replyTo;
            }

            @Override
            public final void run() {

                // Process the query
                final RmonResponse<IpcResponse> response = RMONDatabaseService.processQuery(query);

                // Send the response back to the bound client
                Message ipcResponse = MessageMapper.toMessage(response);
                AppLogger.logEvent(LogCategory.DBS, "Response message = " + String.valueOf(ipcResponse));
                sendReply(replyTo, ipcResponse);
            }

        }

    } // end Handler class
}
