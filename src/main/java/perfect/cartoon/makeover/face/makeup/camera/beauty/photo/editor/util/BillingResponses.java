package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import com.anjlab.android.iab.v3.Constants;

/**
 * Names of the Play billing response codes and of the billing library's own error codes.
 */
public class BillingResponses {

    public static String getResponseName(int code) {
        switch (code) {
            case Constants.BILLING_RESPONSE_RESULT_OK: return "OK";
            case Constants.BILLING_RESPONSE_RESULT_USER_CANCELED: return "USER_CANCELED";
            case Constants.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "SERVICE_UNAVAILABLE";
            case Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "BILLING_UNAVAILABLE";
            case Constants.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "ITEM_UNAVAILABLE";
            case Constants.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            case Constants.BILLING_RESPONSE_RESULT_ERROR: return "ERROR";
            case Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "ITEM_ALREADY_OWNED";
            case Constants.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "ITEM_NOT_OWNED";
            case Constants.BILLING_ERROR_FAILED_LOAD_PURCHASES: return "FAILED_LOAD_PURCHASES";
            case Constants.BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE: return "FAILED_TO_INITIALIZE_PURCHASE";
            case Constants.BILLING_ERROR_INVALID_SIGNATURE: return "INVALID_SIGNATURE";
            case Constants.BILLING_ERROR_LOST_CONTEXT: return "LOST_CONTEXT";
            case Constants.BILLING_ERROR_INVALID_MERCHANT_ID: return "INVALID_MERCHANT_ID";
            case Constants.BILLING_ERROR_INVALID_DEVELOPER_PAYLOAD: return "INVALID_DEVELOPER_PAYLOAD";
            case Constants.BILLING_ERROR_OTHER_ERROR: return "OTHER_ERROR";
            case Constants.BILLING_ERROR_CONSUME_FAILED: return "CONSUME_FAILED";
            case Constants.BILLING_ERROR_SKUDETAILS_FAILED: return "SKUDETAILS_FAILED";
            case Constants.BILLING_ERROR_BIND_PLAY_STORE_FAILED: return "BIND_PLAY_STORE_FAILED";
            default: return "UNKNOWN (" + code + ")";
        }
    }
}
