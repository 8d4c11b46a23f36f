// Stand-in for Alipay's payment call (com.alipay.sdk.app.PayTask). No payment service is here:
// payV2 answers unpaid (resultStatus "6001", the user left the payment), never "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and showPayLoading are ignored, and no payment screen is shown.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        return result;
    }
}
