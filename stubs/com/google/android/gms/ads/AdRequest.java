// Stand-in for the ad service's SDK: no ad network is called. See README.md.
package com.google.android.gms.ads;

public final class AdRequest
{
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static final class Builder
    {
        public Builder addTestDevice(String deviceId)
        {
            // The device ID is ignored here, unlike the real builder, which records it.
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
