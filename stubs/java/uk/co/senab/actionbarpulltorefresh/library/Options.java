// Stand-in for ActionBar-PullToRefresh's Options, which no registry serves (it does the real work).
package uk.co.senab.actionbarpulltorefresh.library;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.AbcDefaultHeaderTransformer;

/**
 * Stand-in for ActionBar-PullToRefresh's Options, which no registry serves: how far a pull must
 * go, as a part of the layout's height, and which header transformer shows the pull.
 */
public final class Options {

    private float mScrollDistance = 0.5f;
    private AbcDefaultHeaderTransformer mHeaderTransformer;

    private Options() {
    }

    public static Builder create() {
        return new Builder();
    }

    public float getScrollDistance() {
        return mScrollDistance;
    }

    /**
     * @return the transformer given to the builder, or null for the default one
     */
    public AbcDefaultHeaderTransformer getHeaderTransformer() {
        return mHeaderTransformer;
    }

    public static class Builder {
        private final Options mOptions = new Options();

        public Builder scrollDistance(float distance) {
            mOptions.mScrollDistance = distance;
            return this;
        }

        public Builder headerTransformer(AbcDefaultHeaderTransformer headerTransformer) {
            mOptions.mHeaderTransformer = headerTransformer;
            return this;
        }

        public Options build() {
            return mOptions;
        }
    }
}
