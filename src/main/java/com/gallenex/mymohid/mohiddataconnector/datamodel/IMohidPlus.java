/*
 * Defines the callbacks a listener implements to receive the connector's results, one method per
 * kind of reply. Some callbacks carry raw response text, others parsed JSON, an Intent or the
 * shared MohidDataModel, and several carry an int type identifying the request.
 */
package com.gallenex.mymohid.mohiddataconnector.datamodel;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Callbacks through which MohidDataConnector reports the results of its server calls.
 */
public interface IMohidPlus {
    void OnMohidVersionCheckResponse(boolean isnewversionAvailable, String info);
    void OnMohidAuthenticate(String key, CommunicationInfo communicationInfo, int type);
    void OnMohidAlarmTrigger(Intent intent);
    void OnMohidTransactionResult(String response);
    void OnMohidSubscriptionResult(String response);
    void OnMohidRegIdStoreResult(String response);
    void OnMohidHeartbeatResult(String response);
    void OnGetAddressUkResult(JSONObject jsonObject);
    void OnMohidUserSearchResult(String response);
    void OnMohidUpdataData(MohidDataModel aMohidData, int type);
    void OnMohidUpdatePrograms(String prDetailsJSONStr);
    void OnMohidUpdateFundRaiser(String frDetailsJSONStr);
    void OnMohidUpdateYearlySalat(String aSalatJSONStr);
    void OnMohidNetworkConnectionError(int type, String title, String msg);
}
