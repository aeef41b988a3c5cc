/*
 * Reads the stored resource of type "AST" and exposes its extra value as the assistant base URL
 * segment. A static helper fetches the assistants JSON for one record from the server.
 */
package com.quanetix.android.resource;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.UBActivity;
import com.quanetix.android.sync.HttpConn;
import com.quanetix.android.utility.PropsLoader;

public class AssistRes {
    public static final String ASSISTS_FOR_REC_UB_API_URL = "wizard-api/location-assistants/record/";
    private String assistBaseUrlExtra = null;

    /**
     * Null when no "AST" resource exists; hasAssistRes reports exactly that, and the extra then
     * stays null.
     */
    private ResourceRec astRR;

    public AssistRes(Context context, int creatorId) {
        astRR = ResourceDB.getResourceDB(context).getResourceByType(context, "AST");
        if (astRR != null) {
            assistBaseUrlExtra = astRR.getExtra();
            Log.i("RecordActivity", "assistBaseUrl (extra): " + assistBaseUrlExtra);
        }
    }


    public boolean hasAssistRes() {
        return (astRR != null);
    }

    public String getAssistBaseUrlExtra() {
        return assistBaseUrlExtra;
    }

    public static String getJSONFromWebUnthreaded(Context context, int recordNum) {

        // Builds base URL + servlet name + "/" + the API path + record number, so record 42 ends
        // in "wizard-api/location-assistants/record/42".
        String path = PropsLoader.getProperties(context).getBaseUrl(context) + UBActivity.getMainServletName() + "/"
                + ASSISTS_FOR_REC_UB_API_URL + recordNum;

        return HttpConn.readUrlToString(path, true, true, PropsLoader.getProperties(context).getCustomerKey(),
                UBActivity.getDeviceID(context), UBActivity.getPlatform(context), PropsLoader.getCreatorId(context), UBActivity.getPartnerId(context));
    }
}
