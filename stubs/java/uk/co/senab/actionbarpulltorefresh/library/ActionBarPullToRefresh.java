// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh, which no registry serves (it does the real work).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh, which no registry serves: the
 * builder that sets up a PullToRefreshLayout with its options, pullable children and listener.
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static final class SetupWizard {
        private final Activity mActivity;
        private Options mOptions;
        private OnRefreshListener mListener;
        private boolean mAllChildrenArePullable;

        private SetupWizard(Activity activity) {
            mActivity = activity;
        }

        public SetupWizard options(Options options) {
            mOptions = options;
            return this;
        }

        public SetupWizard allChildrenArePullable() {
            mAllChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout pullToRefreshLayout) {
            if (mOptions == null) {
                mOptions = Options.create().build();
            }
            pullToRefreshLayout.setup(mActivity, mOptions, mListener, mAllChildrenArePullable);
        }
    }
}
