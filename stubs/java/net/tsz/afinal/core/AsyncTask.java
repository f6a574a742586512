// Stand-in for afinal's AsyncTask, which no registry serves (it does the real work).
package net.tsz.afinal.core;

/**
 * Stand-in for afinal's own AsyncTask, which no registry serves: it hands everything on to
 * android.os.AsyncTask (execute on the serial executor, cancel, isCancelled, onPreExecute,
 * doInBackground, onPostExecute...).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
