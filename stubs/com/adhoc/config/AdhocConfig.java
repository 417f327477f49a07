// Stand-in for the not-served AdHoc A/B-testing SDK (com.adhoc), an analytics service that is not
// rebuilt: the tracker's settings. Written from the project's callers, called members only.
package com.adhoc.config;

import android.content.Context;

public final class AdhocConfig {
    private final String appKey;
    private final Context context;

    private AdhocConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.context = builder.context;
    }

    public static final class Builder {
        private String appKey;
        private Context context;

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public AdhocConfig build() {
            return new AdhocConfig(this);
        }
    }
}
