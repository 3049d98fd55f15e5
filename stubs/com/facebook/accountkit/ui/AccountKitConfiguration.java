// Stand-in for the Account Kit configuration that travels to AccountKitActivity in an intent extra:
// log-in type, response type and skin.
package com.facebook.accountkit.ui;

import java.io.Serializable;

/**
 * Serializable here so it can travel through getSerializableExtra; Account Kit's own configuration
 * is Parcelable.
 */
public class AccountKitConfiguration implements Serializable {
    private final LoginType loginType;
    private final AccountKitActivity.ResponseType responseType;
    private final SkinManager uiManager;

    private AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType,
                                    SkinManager uiManager) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.uiManager = uiManager;
    }

    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private SkinManager uiManager;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setUIManager(SkinManager uiManager) {
            this.uiManager = uiManager;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, uiManager);
        }
    }
}
