/*
 * Lists PDF bookmarks in a RecyclerView, each row showing a title, note, page, date and thumbnail.
 * Binding the last row asks the PdfBookmarkListener for another page, unless the shared static
 * isLoading flag is set. The listener also receives row taps and the delete requests made through
 * a per-row popup menu.
 */
package com.galridex.reader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galridex.learn.reader.R;
import com.galridex.reader.entities.BookmarkEntity;
import com.galridex.reader.utility.GlideApp;
import com.galridex.reader.utility.GlideRequests;

import java.util.ArrayList;

public class PdfBookmarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private GlideRequests mGlideRequests;
    private ArrayList<BookmarkEntity> mDataList;
    /**
     * Static, so shared by all instances. It is raised before each page request, so later binds of
     * the last row skip requesting until it is cleared.
     */
    public static boolean isLoading = false;
    private Context mContext;
    private final PdfBookmarkListener listener;

    public PdfBookmarksAdapter(Context context, ArrayList<BookmarkEntity> dataList, PdfBookmarkListener listener) {
        mContext = context;
        this.listener = listener;
        mDataList = dataList;
        mGlideRequests = GlideApp.with(context);
    }

    /**
     * Implemented by the hosting screen, which owns data fetching, deletion and navigation; the
     * adapter only signals it.
     */
    public interface PdfBookmarkListener {
        void onItemClick(BookmarkEntity bookmarkEntity);
        void loadMoreData(boolean showProgressBar);
        void showDeleteBookMarkPopup(BookmarkEntity bookmarkEntity);
        int getSkipCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.pdf_bookmark_item, viewGroup, false);

        return new BookmarkViewHolder (view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) viewHolder;
        bookmarkViewHolder.bind(mDataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * True only for the final index; an empty list never matches.
     */
    private boolean closeToEnd(int position){
        return (mDataList.size() - 1) == position;
    }

    /**
     * Requests a page only when the list holds at least the skip count plus 12 items. With a skip
     * of 24, 36 items trigger a request but 30 do not, since a short list means the last page has
     * arrived.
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
     * Reports the position itself as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class BookmarkViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitleTextView;
        private TextView mPageNumber;
        private TextView mDate;
        private TextView mNote;
        private ImageView mThumbnail;
        private ImageView mDeleteButton;

        public BookmarkViewHolder(View itemView){
            super(itemView);
            mTitleTextView = itemView.findViewById(R.id.course_item_title);
            mNote = itemView.findViewById(R.id.note);
            mDate = itemView.findViewById(R.id.note_date);
            mPageNumber = itemView.findViewById(R.id.page_number);
            mThumbnail = itemView.findViewById(R.id.course_item_thumnail);
            mDeleteButton = itemView.findViewById(R.id.drop_down_icon);
        }

        /**
         * Checks for paging before filling the views, so reaching the last row starts the next
         * fetch while that row is displayed.
         */
        public void bind(final BookmarkEntity bookmarkEntity, int position){

            if (closeToEnd(position) && !isLoading) {
                loadMoreData();
            }

            mTitleTextView.setText(bookmarkEntity.getItemTitle());
            mNote.setText(bookmarkEntity.getNotes());
            // The page number is formatted into the bookmarked-page string resource.
            mPageNumber.setText(mContext.getString(R.string.bookmarked_page, bookmarkEntity.getPageNumber()));
            mDate.setText(bookmarkEntity.getCreatedDate());

            mGlideRequests.load(bookmarkEntity.getThumbnailUrl())
                    .error(R.drawable.bg_course_cover)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mThumbnail);

            // The delete icon opens a menu, and choosing any item in it hands the bookmark to the
            // listener, which shows the confirmation. Returning false leaves the click marked as
            // not consumed.
            mDeleteButton.setOnClickListener(view -> {

                PopupMenu popup = new PopupMenu(mContext, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.delete_bookmark_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(menuItem -> {
                    listener.showDeleteBookMarkPopup(bookmarkEntity);
                    return false;
                });
                popup.show();
            });

            itemView.setOnClickListener(view -> listener.onItemClick(bookmarkEntity));
        }
    }
}
