/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), which is not served here: see AdView. */
package com.yandex.mobile.ads;

public class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
