/*
 * Stand-in for an unidentified library class (the name is kept as found), written from the app's
 * calls (IssueFilter, IssueGridAdapter): an android.widget.Filter whose constraint is any Object.
 * b(Object) runs a(Object) on a background thread and hands its results to
 * a(Object, FilterResults) on the main thread.
 */
package d.a.a;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class a_2 extends Filter {

    // One daemon thread for all passes, so passes run and publish in the order asked.
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(r, "ObjectFilter");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Builds the results for the constraint; runs on a background thread. */
    protected abstract Filter.FilterResults a(Object constraint);

    /** Shows the results; runs on the main thread. */
    protected abstract void a(Object constraint, Filter.FilterResults results);

    /** Runs one filter pass for the constraint. */
    public final void b(final Object constraint) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Filter.FilterResults results = a(constraint);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        a(constraint, results);
                    }
                });
            }
        });
    }

    // Filter's own filter(CharSequence) reaches the same two methods, with the text as constraint.
    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        return a((Object) constraint);
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        a((Object) constraint, results);
    }
}
