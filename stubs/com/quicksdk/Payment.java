/*
 * Stand-in for the channel SDK's billing: it keeps the order and role it got and answers unpaid,
 * unless a test's own call to setPaid makes it answer paid.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.UUID;

public class Payment {
    private static final Payment instance = new Payment();

    private boolean paid;
    public OrderInfo order;
    public GameRoleInfo role;

    public static Payment getInstance() {
        return instance;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, final OrderInfo order, GameRoleInfo role) {
        this.order = order;
        this.role = role;
        final boolean answerPaid = paid;
        QuickSDK.post(() -> {
            if (answerPaid) {
                QuickSDK.getInstance().payNotifier.onSuccess(UUID.randomUUID().toString(), order.cpOrderID, order.extrasParams);
            } else {
                QuickSDK.getInstance().payNotifier.onFailed(order.cpOrderID, "unpaid", "billing stand-in");
            }
        });
    }
}
