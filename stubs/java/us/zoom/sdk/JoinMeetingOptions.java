// Stand-in for the Zoom meeting SDK's join options (the SDK is not served here).
package us.zoom.sdk;

public class JoinMeetingOptions {
    public boolean no_driving_mode;
    public boolean no_invite;
    public boolean no_dial_in_via_phone;
    public int meeting_views_options;
}
