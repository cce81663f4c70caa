/*
 * Shows a paged list of payment transactions in a RecyclerView, one row per TransactionEntity,
 * with avatar, user, order, date, amount and a status tag. Binding the last row can start loading
 * the next page. loadMoreData checks the list size against the listener's skip count, sets the
 * static isLoading flag and calls the listener. Nothing in this class clears isLoading, so no
 * further page is requested until outside code resets it. upDateEntries only redraws the whole
 * list, so new data must be added to the same list passed to the constructor.
 */
package com.galridex.reader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galridex.learn.reader.R;
import com.galridex.reader.entities.TransactionEntity;
import com.galridex.reader.utility.GlideApp;
import com.galridex.reader.utility.GlideRequests;

import java.util.ArrayList;

public class TransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private GlideRequests mGlideRequests;
    /**
     * Static, so every instance of this adapter shares it. It is set true once a page request is
     * made.
     */
    public static boolean isLoading = false;
    private final TransactionsAdapter.TransactionListener listener;
    private ArrayList<TransactionEntity> mItems;

    public TransactionsAdapter(Context context, ArrayList<TransactionEntity> itemList, TransactionsAdapter.TransactionListener listener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mGlideRequests = GlideApp.with(mContext);
        mItems = itemList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.transaction_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The listener is passed in but not used by bind; paging goes through the adapter's own
        // loadMoreData.
        itemViewHolder.bind(mItems.get(position), position, listener);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Refreshes every row, not just changed ones.
     */
    public void upDateEntries() {
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mOrderIdTextView, mAmountTextView, mDateTextView, mUserNameTextView, mItemsTextView, mSuccessTag, mFailedTag, mInitiatedTag;
        private ImageView mProfileImageView;

        private ItemViewHolder(View itemView) {
            super(itemView);
            mItemsTextView = itemView.findViewById(R.id.transaction_items);
            mOrderIdTextView = itemView.findViewById(R.id.order_id_label);
            mDateTextView = itemView.findViewById(R.id.date_view);
            mAmountTextView = itemView.findViewById(R.id.amount_view);
            mUserNameTextView = itemView.findViewById(R.id.profile_name);
            mSuccessTag = itemView.findViewById(R.id.success_label);
            mFailedTag = itemView.findViewById(R.id.failed_label);
            mInitiatedTag = itemView.findViewById(R.id.initiated_label);
            mProfileImageView = itemView.findViewById(R.id.profile_pic);
        }

        public void bind(final TransactionEntity item, final int itemPosition, final TransactionListener listener) {
            // Checked on every bind, so scrolling back to the last row can request again whenever
            // isLoading has been reset.
            if (closeToEnd(itemPosition) && !isLoading) {
                loadMoreData();
            }

            // The image is cropped to a circle and faded in; if it fails to load, the avatar
            // drawable is shown instead.
            if (mGlideRequests != null) {
                mGlideRequests.load(item.getProfilePicUrl())
                        .apply(RequestOptions.circleCropTransform())
                        .error(R.drawable.avatar)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(mProfileImageView);
            }

            // Built by string concatenation, so a null name or phone shows up as the text "null".
            mUserNameTextView.setText(item.getUserName() + " | " + item.getUserPhone());

            mItemsTextView.setText(item.getItems());
            mOrderIdTextView.setText("Order Id : " + item.getOrderId() + "(" + item.getChannel() + ")");
            mDateTextView.setText(item.getDate());
            mAmountTextView.setText(item.getAmount());

            // All three tags are hidden first because a recycled holder keeps the previous row's
            // visibility. After this, exactly one tag is shown.
            mSuccessTag.setVisibility(View.GONE);
            mFailedTag.setVisibility(View.GONE);
            mInitiatedTag.setVisibility(View.GONE);
            // getStatus() must not be null, since equals is called on it. Any status other than
            // these two exact strings, including lowercase versions, shows the initiated tag.
            if (item.getStatus().equals("TXN_SUCCESS")) {
                mSuccessTag.setVisibility(View.VISIBLE);
            } else if (item.getStatus().equals("TXN_FAILURE")) {
                mFailedTag.setVisibility(View.VISIBLE);
            } else {
                mInitiatedTag.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean closeToEnd(int position) {
        // True only for the final index. An empty list gives -1, which no position matches.
        return (mItems.size() - 1) == position;
    }

    private void loadMoreData() {
        // No request is made while the list holds fewer than getSkipCount() + 12 items. For
        // example, with a skip count of 12, 20 items gives 20 < 24, so nothing is requested, while
        // 24 items would trigger a request with a progress bar.
        if (mItems.size() < (listener.getSkipCount() + 12)) return;
        isLoading = true;
        listener.loadMoreData(true);
    }

    public interface TransactionListener {
        void loadMoreData(boolean showProgressBar);

        int getSkipCount();
    }
}
