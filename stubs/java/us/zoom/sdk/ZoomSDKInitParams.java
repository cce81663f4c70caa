// Stand-in for the Zoom meeting SDK's initialisation parameters (the SDK is not served here).
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String appKey;
    public String appSecret;
}
