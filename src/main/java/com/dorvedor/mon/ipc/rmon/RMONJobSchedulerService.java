/*
 * Performs the daily job scheduled by RMONDatabaseService. onStartJob posts the job parameters to
 * a handler on the main looper, which deletes expired sleep records and reports the job finished
 * without rescheduling. onStopJob removes a deletion that has not started yet.
 */
package com.dorvedor.mon.ipc.rmon;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;

import com.dorvedor.mon.model.manager.DatabaseManager;

@TargetApi(21)
public class RMONJobSchedulerService extends JobService {

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {

            DatabaseManager.getInstance().deleteExpiredSleepRecords();

            RMONJobSchedulerService.this.jobFinished((JobParameters) msg.obj, false);
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true keeps the job running until the handler calls jobFinished.
        handler.sendMessage(Message.obtain(handler, 1, params));

        // work happening
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        handler.removeMessages(1);

        // No more work will be done, no need to reschedule
        return false;
    }
}
