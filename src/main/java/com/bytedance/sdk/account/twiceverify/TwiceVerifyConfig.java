/*
 * Read-only option set for the twice-verify flow, built through Builder. useErrorHandler is true
 * unless the builder turns it off, so getDefault always yields true.
 */
package com.bytedance.sdk.account.twiceverify;

public class TwiceVerifyConfig {
    private boolean useErrorHandler = true;

    private TwiceVerifyConfig(Builder builder) {
        this.useErrorHandler = builder.useErrorHandler;
    }

    public boolean isUseErrorHandler() {
        return useErrorHandler;
    }

    public static TwiceVerifyConfig getDefault() {
        return new Builder().build();
    }

    public static final class Builder {
        private boolean useErrorHandler = true;

        public Builder useErrorHandler(boolean useErrorHandler) {
            this.useErrorHandler = useErrorHandler;
            return this;
        }

        public TwiceVerifyConfig build() {
            return new TwiceVerifyConfig(this);
        }
    }
}
