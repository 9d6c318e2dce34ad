// Stand-in for the Facebook Audience Network SDK's ad error, under the shrunken name the code uses
// (Facebook ads can't be had here).
package com.facebook.ads;

/**
 * Why an ad failed to load.
 */
public class c_2 {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public c_2(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
