/*
 * Stand-in for the channel SDK's accounts: login signs in a new local guest account and reports it,
 * logout signs it out, setGameRoleInfo keeps the role it got.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    /** The signed-in account, null when signed out. */
    public UserInfo user;
    public GameRoleInfo roleInfo;
    public boolean roleCreate;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        String uid = UUID.randomUUID().toString().substring(0, 8);
        final UserInfo guest = new UserInfo(uid, "guest_" + uid, UUID.randomUUID().toString());
        user = guest;
        QuickSDK.post(() -> QuickSDK.getInstance().loginNotifier.onSuccess(guest));
    }

    public void logout(Activity activity) {
        user = null;
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreate) {
        roleInfo = role;
        roleCreate = isCreate;
    }
}
