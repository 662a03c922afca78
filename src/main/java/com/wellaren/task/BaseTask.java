/*
 * Wraps an Android AsyncTask so that subclasses override plain hooks. execute sets status to
 * RUNNING, runs onPreExecute on the calling thread, runs doInBackground on a background thread,
 * and then runs onPostExecute, or onCancelled, back on the main thread. status becomes FINISHED
 * after either of those last two hooks.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread and the other steps on it; tasks run one after another.
 */
public abstract class BaseTask {
   public enum Status { PENDING, RUNNING, FINISHED }

   /**
    * execute never checks this, so a second call while the task is RUNNING starts another run.
    */
   public BaseTask.Status status = BaseTask.Status.PENDING;

   protected abstract Object doInBackground();

   protected void onPreExecute() {
   }

   protected void onPostExecute(Object result) {
   }

   protected void onCancelled() {
   }

   public final void execute(Void... params) {
      this.status = BaseTask.Status.RUNNING;
      // A new AsyncTask is created for each call, because an AsyncTask can run only once; this
      // lets the same BaseTask be run again.
      new AsyncTask<Void, Void, Object>() {
         @Override
         protected void onPreExecute() {
            BaseTask.this.onPreExecute();
         }

         @Override
         protected Object doInBackground(Void... voids) {
            return BaseTask.this.doInBackground();
         }

         @Override
         protected void onPostExecute(Object result) {
            BaseTask.this.onPostExecute(result);
            // FINISHED is set after the hook, so the hook itself still sees RUNNING.
            BaseTask.this.status = BaseTask.Status.FINISHED;
         }

         @Override
         protected void onCancelled() {
            BaseTask.this.onCancelled();
            BaseTask.this.status = BaseTask.Status.FINISHED;
         }
      }.execute(params);
   }
}
