// Stand-in for Google Mobile Ads (not served): how an ad was served.
package com.google.android.gms.ads;

import android.os.Bundle;

public class ResponseInfo {
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return new AdapterResponseInfo();
    }

    public Bundle getResponseExtras() {
        return new Bundle();
    }
}
