/*
 * Shows a list of notifications in a RecyclerView and turns a tap on one into a screen launch.
 * Each bind fills the row's image, title, message and date. Binding the last row asks the
 * NotificationListener for another page, unless a request is already flagged in the shared static
 * isLoading. A tap goes through onNotificationClicked, which picks a target activity and its
 * extras from the notification's category and its link or sub-link. When no intent was built, it
 * falls back to the splash screen.
 */
package com.galridex.reader.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galridex.learn.reader.R;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.NewsDetailActivity;
import com.galridex.reader.activity.NotificationActivity;
import com.galridex.reader.activity.PostDetailActivity;
import com.galridex.reader.activity.SplashScreenActivity;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.activity.StoreCourseDetailActivity;
import com.galridex.reader.activity.WalletTransactionsActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.entities.NotificationEntity;
import com.galridex.reader.utility.GlideApp;
import com.galridex.reader.utility.GlideRequests;
import com.galridex.reader.utility.SessionUtility;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<NotificationEntity> mDataList;
    /**
     * Static, so one flag is shared by every instance of this adapter and can be written from
     * outside it. It is set true before a page request, so later binds of the last row do not
     * request again until it is cleared.
     */
    public static boolean isLoading = false;
    private GlideRequests mGlideRequests;
    /**
     * Supplies the current skip offset for the page-size check and receives the load-more
     * requests.
     */
    private final NotificationListener listener;

    public NotificationAdapter(Context context, NotificationListener listener, ArrayList<NotificationEntity> dataList){
        mContext = context;
        this.listener = listener;
        mDataList = dataList;
        mGlideRequests = GlideApp.with(context);
    }

    /**
     * Implemented by the hosting screen, which owns paging: it reports how many items were already
     * skipped and fetches the next page when asked.
     */
    public interface NotificationListener {
        int getSkipCount();
        void loadMoreData(boolean showProgressBar);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_item, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Paging is driven from binding: only the final row can trigger a request, and only while
        // no request is flagged.
        if(closeToEnd(position) && !isLoading){
            loadMoreData();
        }

        final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        final NotificationEntity notificationEntity = mDataList.get(position);
        // load the image

        mGlideRequests.load(notificationEntity.getCustomImage())
                .error(R.drawable.ic_launcher)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(itemViewHolder.mThumbnail);

        itemViewHolder.mNotificationTitle.setText(notificationEntity.getTitle());
        itemViewHolder.mNotifacationMessage.setText(notificationEntity.getMessage());
        itemViewHolder.mNotificationDate.setText(notificationEntity.getDate());

        // The lambda captures this row's entity, so a recycled holder gets a fresh listener for
        // its new entity on each bind.
        itemViewHolder.itemView.setOnClickListener(view -> onNotificationClicked(notificationEntity));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * True only for the last index: with 5 items only position 4 qualifies, and on an empty list
     * no position can match.
     */
    private boolean closeToEnd(int position){
        return (mDataList.size() - 1) == position;
    }

    /**
     * Requests the next page only when the list already holds at least the skip count plus 12
     * items, treating a shorter list as a final partial page. With a skip of 12, 24 items trigger
     * a request while 20 do not. The flag is raised before the listener call, so a bind during the
     * request cannot fire a second one.
     */
    private void loadMoreData() {

        // we need to check if we had reached the entire count, then dont load more data
        if(mDataList.size() < listener.getSkipCount() + 12){
            return;
        }

        isLoading = true;
        listener.loadMoreData(true);
    }

    /**
     * Builds one intent from the notification's category and starts it from the adapter's context.
     * Cases that leave the intent null, such as failed login or link checks, end on the splash
     * screen through the fallback at the bottom.
     */
    private void onNotificationClicked(NotificationEntity notificationEntity){

        Intent intent = null;
        String link = notificationEntity.getLink();
        String subLink = notificationEntity.getSubLink();
        SessionUtility sessionUtility = SessionUtility.getInstance(mContext);

        // Category matching is exact and case-sensitive, and any unlisted value goes to the
        // default branch.
        switch (notificationEntity.getCategory()){

            case "HOMEPAGE":
                // go to home screen
                intent = new Intent(mContext, SplashScreenActivity.class);
                break;

            case "NOTIFICATION":
                //go to notification screen

                intent = new Intent(mContext, NotificationActivity.class);
                break;

            case "COURSE_PLAYER":

                // Requires a link and a logged-in session; otherwise the intent stays null and the
                // splash fallback applies.
                if (link != null && sessionUtility.isLoggedIn()) {
                    // Stays empty if the link matches none of the patterns below, yet the course
                    // screen is still opened with that empty id.
                    String courseId = "";
                    intent = new Intent(mContext, CourseTocActivity2.class);
                    // Each branch strips a fragment suffix and keeps the last path segment as the
                    // course id, so ".../abc/take" becomes "abc". The "#high=" and "#discussions"
                    // forms are tested before the generic "/take#" branch, which would otherwise
                    // treat them as item ids.
                    if (link.endsWith("/take")) {

                        String courseLink = link.replace("/take", "");
                        courseId = courseLink.substring(courseLink.lastIndexOf("/") + 1);

                    } else  if (link.contains("/take#high=")) {

                        if(link.endsWith("/take#high=")){

                            String courseLink = link.replace("/take#high=", "");
                            courseId = courseLink.substring(courseLink.lastIndexOf("/") + 1);

                        }else {

                            // For ".../abc/take#high=h1" the highlight id is "h1". Removing it and
                            // the "/take#high=" marker leaves ".../abc", so the course id is
                            // "abc".
                            String highlightId = link.split("=")[1];
                            String courseLink = link.replace(highlightId, "");
                            courseId = courseLink.replace("/take#high=", "");

                            courseId = courseId.substring(courseId.lastIndexOf("/") + 1);
                            intent.putExtra("ITEMS_ADDED", highlightId);
                        }

                    } else if (link.endsWith("/take#discussions")) {
                        String courseLink = link.replace("/take#discussions", "");
                        courseId = courseLink.substring(courseLink.lastIndexOf("/") + 1);
                        intent.putExtra("OPEN_DISCUSSION", true);

                    } else if (link.contains("/take#discussions-")) {

                        // For ".../abc/take#discussions-p9" the post id is the text after the last
                        // hyphen, "p9", and the course id is "abc".
                        String postId = link.substring(link.lastIndexOf("-") + 1);
                        String courseLink = link.replace("/take#discussions-" + postId, "");
                        courseId = courseLink.substring(courseLink.lastIndexOf("/") + 1);
                        intent.putExtra("OPEN_DISCUSSION", true);
                        intent.putExtra("POST_ID", postId);

                    } else if (link.contains("/take#")) {

                        // For ".../abc/take#i5" the item id is everything after "#", which is
                        // "i5". Removing it and "/take#" leaves ".../abc", giving course id "abc".
                        String itemId = link.split("#")[1];
                        String courseLink = link.replace(itemId, "");
                        courseId = courseLink.replace("/take#", "");
                        courseId = courseId.substring(courseId.lastIndexOf("/") + 1);

                        intent.putExtra("OPEN_ITEM", itemId);
                    }

                    intent.putExtra("IS_DOWNLOADED",false);
                    intent.putExtra("IS_ITEM_DOWNLOADABLE",false);
                    intent.putExtra("TITLE","");
                    intent.putExtra("COURSE_ID",courseId);
                    // The course type extra is picked from markers in the app's package-name
                    // string resource, with "normal" when neither marker is present.
                    String packageName = mContext.getResources().getString(R.string.packageName);

                    if (packageName.contains("suraasa")) {
                        intent.putExtra("COURSE_TYPE", "gamified");
                    } else if (packageName.contains("idams")) {
                        intent.putExtra("COURSE_TYPE", "sdcard");
                    } else {
                        intent.putExtra("COURSE_TYPE", "normal");
                    }
                    intent.putExtra("IS_SAMPLE",false);
                }

                break;

            case "WALLET":
                // go to wallet
                if (sessionUtility.isLoggedIn()) {
                    // A user who is not logged in gets no intent here and lands on the splash
                    // screen.
                    intent = new Intent(mContext, WalletTransactionsActivity.class);
                }
                break;

            case "DISCUSSION":
                // go to discussion forum
                if(link != null){

                    // A bare forum link opens the home screen on its forum tab, while
                    // ".../s/discussions#p1" opens post "p1". Links matching neither leave the
                    // intent null.
                    if (link.endsWith("/s/discussions")) {
                        intent = new Intent(mContext, SplashScreenActivity.class);
                        intent.putExtra("GO_TO_TAB", "Public Forum");
                    }else if (link.contains("/s/discussions#")) {
                        String postId = link.split("#")[1];
                        intent = new Intent(mContext, PostDetailActivity.class);
                        intent.putExtra("post_id", postId);
                        intent.putExtra("item_type", "");
                        intent.putExtra("comment_id", "");
                    }
                }
                break;

            case "COURSE_DISCUSSION":

                // Only links with a "/take#discussions" fragment and a logged-in session qualify;
                // otherwise the splash fallback applies.
                if (link != null && sessionUtility.isLoggedIn() && link.contains("/take#discussions")) {
                    String courseId = "";
                    intent = new Intent(mContext, CourseTocActivity2.class);
                    intent.putExtra("IS_DOWNLOADED", false);
                    intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
                    intent.putExtra("TITLE", "");

                    String packageName = mContext.getResources().getString(R.string.packageName);

                    if (packageName.contains("suraasa")) {
                        intent.putExtra("COURSE_TYPE", "gamified");
                    } else if (packageName.contains("idams")) {
                        intent.putExtra("COURSE_TYPE", "sdcard");
                    } else {
                        intent.putExtra("COURSE_TYPE", "normal");
                    }
                    intent.putExtra("IS_SAMPLE", false);

                    // Same parsing as the course player case: ".../abc/take#discussions" gives
                    // "abc" and opens the discussion. ".../abc/take#discussions-p9" also passes
                    // post "p9".
                    if (link.endsWith("/take#discussions")) {

                        String courseLink = link.replace("/take#discussions", "");
                        courseId = courseLink.substring(courseLink.lastIndexOf("/") + 1);
                        intent.putExtra("OPEN_DISCUSSION", true);

                    } else if (link.contains("/take#discussions-")) {

                        String postId = link.substring(link.lastIndexOf("-") + 1);
                        String courseLink = link.replace("/take#discussions-" + postId, "");
                        courseId = courseLink.substring(courseLink.lastIndexOf("/") + 1);
                        intent.putExtra("OPEN_DISCUSSION", true);
                        intent.putExtra("POST_ID", postId);
                    }
                    intent.putExtra("COURSE_ID", courseId);
                }

                break;

            case "COURSE":
                // go to course details screen
                intent = new Intent(mContext, StoreCourseDetailActivity.class);
                // A non-empty sub-link is used as the course URL as it is. Otherwise the link's
                // last path segment is used, so ".../courses/my-course" gives "my-course".
                if(subLink != null && subLink.length() > 0){
                    intent.putExtra("COURSE_WEB_URL", subLink);
                }else {
                    String courseWebUrl = link.substring(link.lastIndexOf("/") + 1);
                    intent.putExtra("COURSE_WEB_URL", courseWebUrl);
                }

                // Any course type other than "normal", compared ignoring case, marks the course as
                // a package.
                if(!notificationEntity.getCourseType().equalsIgnoreCase("normal")){
                    intent.putExtra("IS_PACKAGE_COURSE", true);
                }

                break;

            case "CATEGORY":

                // go to category screen
                intent = new Intent(mContext, StoreCategoryActivity.class);
                intent.putExtra("ITEM_TYPE", "courses");
                intent.putExtra("ITEM_LEVEL", "1");
                String linkUrl = notificationEntity.getLink();
                // The category title is the link's last path segment; it is opened at level 1 with
                // no query and an empty breadcrumb.
                String itemTitle = linkUrl.substring(linkUrl.lastIndexOf("/") + 1);
                intent.putExtra("ITEM_TITLE", itemTitle);
                intent.putExtra("QUERY_DATA", "");
                intent.putStringArrayListExtra("BREAD_CRUM", new ArrayList<String>());
                break;

            case "BLOG_PAGE":
                // go to blog screen
                intent = new Intent(mContext, NewsDetailActivity.class);
                // Same rule as for courses: a non-empty sub-link comes first, else the last path
                // segment of the link.
                if(subLink != null && subLink.length() > 0){
                    intent.putExtra("blog_id", subLink);
                }else {
                    intent.putExtra("blog_id", link.substring(link.lastIndexOf("/") + 1));
                }
                break;

            // LINK falls through to the two custom cases, so all three share the handling below.
            case "LINK":

            case "CUSTOM_PAGE":
            case "CUSTOM":
                if(link.contains("play.google.com")){

                    // Only store links carrying "?id=" are redirected. The text after the first
                    // "id=" becomes the package in a market URI, and this break leaves the switch
                    // before the web view intent is built.
                    if(link.contains("?id=")){
                        String packageName = link.split("id=")[1];

                        // if url contain playstore, open playstore instead of opening that inside browser

                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        break;
                    }
                }
                // Every other link in these cases opens in the in-app web view, titled with the
                // notification's title.
                intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtra("TITLE", notificationEntity.getTitle());

                // Site pages get a mobile=true query parameter, joined with "&" when the link
                // already has a query and with "?" otherwise. For example, ".../s/pages/about"
                // becomes ".../s/pages/about?mobile=true".
                if(link.contains("/s/pages/")){
                    if (link.contains("?")) {
                        link += "&mobile=true";
                    } else {
                        link += "?mobile=true";
                    }
                }

                intent.putExtra("URL", link);

                break;

            default:
                // go to home screen
                intent = new Intent(mContext, SplashScreenActivity.class);

                break;
        }

        // Catches every branch above that built no intent.
        if(intent == null){
            intent = new Intent(mContext, SplashScreenActivity.class);
        }

        mContext.startActivity(intent);
    }

    /**
     * Holds the four views of one notification row, looked up once when the row is inflated.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView mThumbnail;
        private TextView mNotificationTitle;
        private TextView mNotifacationMessage;
        private TextView mNotificationDate;

        private ItemViewHolder(View itemView) {
            super(itemView);
            mThumbnail = itemView.findViewById(R.id.profile_pic);
            mNotificationTitle = itemView.findViewById(R.id.notification_text_view);
            mNotificationDate = itemView.findViewById(R.id.notification_time);
            mNotifacationMessage = itemView.findViewById(R.id.notification_sub_title);

        }
    }
}
