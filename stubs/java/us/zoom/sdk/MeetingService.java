// Stand-in for the Zoom meeting SDK's meeting service (the SDK is not served here): joining only
// records the meeting it was asked to join.
package us.zoom.sdk;

import android.content.Context;

public class MeetingService {

    private JoinMeetingParams mLastJoinParams;

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        mLastJoinParams = params;
        return ZoomError.ZOOM_ERROR_SUCCESS;
    }

    /** The parameters of the last join request, or null. */
    public JoinMeetingParams getLastJoinParams() {
        return mLastJoinParams;
    }
}
