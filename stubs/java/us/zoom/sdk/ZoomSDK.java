// Stand-in for the Zoom meeting SDK (not served by any registry here): no meeting is joined; it
// checks the key and secret it is given and records the meeting a caller asks to join.
package us.zoom.sdk;

import android.content.Context;

public class ZoomSDK {

    private static final ZoomSDK INSTANCE = new ZoomSDK();
    private final MeetingService mMeetingService = new MeetingService();
    private boolean mInitialized;

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Reports success to the listener when both key and secret are given, else an invalid-argument
     * error.
     */
    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        mInitialized = params != null && params.appKey != null && !params.appKey.isEmpty()
                && params.appSecret != null && !params.appSecret.isEmpty();
        int result = mInitialized ? ZoomError.ZOOM_ERROR_SUCCESS : ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS;
        listener.onZoomSDKInitializeResult(result, result);
    }

    /** The meeting service, or null before a successful initialize. */
    public MeetingService getMeetingService() {
        return mInitialized ? mMeetingService : null;
    }
}
