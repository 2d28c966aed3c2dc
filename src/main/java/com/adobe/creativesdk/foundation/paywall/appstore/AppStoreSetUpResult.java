/*
 * Carries the outcome of a store setup: a success flag, the set of store names involved and the
 * receipts gathered. The name set starts with the store reported by AdobeCSDKFoundation and then
 * gets the name passed to the constructor; EnumSet drops duplicates, so passing that same store
 * yields a single entry. The getters return the live collections, so a caller that changes them
 * changes this result.
 */
package com.adobe.creativesdk.foundation.paywall.appstore;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.paywall.PayWallController;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AppStoreSetUpResult {

    private boolean success;
    private EnumSet<PayWallController.AppStoreName> appStoreNames = EnumSet.of(AdobeCSDKFoundation.getAppStoreName());
    private List<String> receipts;

    public AppStoreSetUpResult(boolean success, PayWallController.AppStoreName appStoreName) {
        this.success = success;
        this.appStoreNames.add(appStoreName);
        this.receipts = new ArrayList<>();
    }

    public boolean isSuccess() {
        return success;
    }

    public EnumSet<PayWallController.AppStoreName> getAppStoreNames() {
        return appStoreNames;
    }

    public List<String> getReceipts() {
        return receipts;
    }

    /**
     * Replaces the list object itself, so later addReceipts calls append to the list given here.
     */
    void setReceipts(List<String> receipts) {
        this.receipts = receipts;
    }

    void addAppStoreNames(EnumSet<PayWallController.AppStoreName> appStoreNames) {
        this.appStoreNames.addAll(appStoreNames);
    }

    void addReceipts(List<String> receipts) {
        this.receipts.addAll(receipts);
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
