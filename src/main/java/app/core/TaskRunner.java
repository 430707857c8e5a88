/*
 * Runs work on the main thread or off it, and chains the two for BackgroundTask. Its execute posts
 * onPreExecute to the main looper, runs doInBackground on a worker, then posts onPostExecute with
 * the result back to the main looper. The static useThreadPool flag chooses between two fixed
 * pools of five threads each and a new thread per call. DialogTask hooks a dialog's show and
 * dismiss onto the pre and post steps.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import social.utils.DialogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程执行器
 */
public class TaskRunner {
    public static Handler mainHandler;

    // ===== THREAD POOLS =====
    /**
     * 是否使用线程池，默认false
     */
    public static boolean useThreadPool = false;
    public static ExecutorService workerPool = Executors.newFixedThreadPool(5);
    public static ExecutorService otherPool = Executors.newFixedThreadPool(5);

    /**
     * 主线程执行
     */
    public static void runOnUiThread(Runnable runnable) {
        // 主线程handler
        if (mainHandler == null) {
            // Created lazily on the main looper, so runnables posted from any thread run on the UI
            // thread in the order they were posted.
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.post(runnable);
    }

    /**
     * 子线程执行
     */
    public static void runInBackground(Runnable runnable, boolean useOtherPool) {
        //如果使用线程池
        if (useThreadPool) {
            ExecutorService service = workerPool;
            // useOtherPool matters only while useThreadPool is true. Each pool has five threads,
            // so a sixth task queues until one of them is free.
            if (useOtherPool) {
                service = otherPool;
            }
            service.execute(runnable);
        } else {
            // Without pooling, every call starts its own thread and there is no limit on how many
            // run at once.
            new Thread(runnable).start();
        }
    }

    /**
     * 异步任务执行器
     *
     * @param <Result> 执行结果类型
     */
    public static abstract class BackgroundTask<Result> {
        /**
         * 异步执行
         */
        public Runnable workRunnable;

        final public BackgroundTask<Result> execute() {
            // 异步操作
            workRunnable = new Runnable() {
                @Override
                public void run() {
                    // The result is final so the nested main-thread runnable can capture it and
                    // pass it to onPostExecute.
                    final Result result = doInBackground();
                    // 回到主线程
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                }
            };
            // 回到主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onPreExecute is posted rather than called, so doInBackground may already be
                    // running when it fires. Both posts go through the same main handler queue, so
                    // onPreExecute still runs before onPostExecute.
                    onPreExecute();
                }
            });
            // run
            runInBackground(workRunnable, false);
            // Returning this allows chaining. Calling execute a second time replaces workRunnable
            // and runs the whole sequence again.
            return this;
        }

        /**
         * 开始执行前调用，为执行在主线程
         */
        public void onPreExecute() {
        }

        /**
         * 子线程中执行
         */
        public abstract Result doInBackground();

        /**
         * 子线程中执行完毕后调用，为执行在主线程
         */
        public void onPostExecute(Result result) {
        }
    }

    /**
     * Extends the raw BackgroundTask, so onPostExecute takes Object. Assign dialog before execute,
     * because onPreExecute shows whatever the field holds at that moment and onPostExecute
     * dismisses the same field.
     */
    public static abstract class DialogTask<T> extends BackgroundTask {
        public Dialog dialog = null;
        public DialogTask(Context context) {
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            DialogUtils.dismiss(dialog);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DialogUtils.show(dialog);
        }
    }
}
