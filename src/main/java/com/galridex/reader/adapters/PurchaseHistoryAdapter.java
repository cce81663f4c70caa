/*
 * Lists past purchases in a RecyclerView as cards showing items, order id, transaction id, amount
 * and date. Binding the last card asks the PurchaseHistoryListener for the next page, unless the
 * shared static isLoading flag is set. Tapping a card hands its entity to the same listener.
 */
package com.galridex.reader.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.learn.reader.R;
import com.galridex.reader.activity.PurchaseHistoryActivity;
import com.galridex.reader.entities.PurchaseHistoryEntity;

import java.util.ArrayList;

public class PurchaseHistoryAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<PurchaseHistoryEntity> mDataList;
    private final PurchaseHistoryListener listener;
    /**
     * Static, so every instance shares one flag. It is set true before each page request, so
     * further last-row binds do nothing until it is cleared.
     */
    public static boolean isLoading = false;
    private PurchaseHistoryActivity mItemParent;


    public PurchaseHistoryAdapter(ArrayList<PurchaseHistoryEntity> mDataList,PurchaseHistoryListener listener) {
        this.listener = listener;
        this.mDataList = mDataList;
    }

    /**
     * Implemented by the hosting screen, which fetches pages and handles card taps.
     */
    public interface PurchaseHistoryListener {
        void onItemClick(PurchaseHistoryEntity entity);
        void loadMoreData(boolean showProgressBar);
        int getSkipCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.purchase_history_card, parent, false);

        return new PurchaseHistoryViewHolder (view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        PurchaseHistoryViewHolder purchaseHistoryViewHolder = (PurchaseHistoryViewHolder) viewHolder;
        purchaseHistoryViewHolder.bind(mDataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Matches the last index only; nothing matches on an empty list.
     */
    private boolean closeToEnd(int position){
        return (mDataList.size() - 1) == position;
    }

    /**
     * A page is requested only if the list holds at least the skip count plus 12 items. With a
     * skip of 0, 12 items request more while 7 do not.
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
     * Uses the position as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class PurchaseHistoryViewHolder  extends RecyclerView.ViewHolder {
        TextView items;
        TextView orderId;
        TextView date;
        TextView transactionId;
        TextView amount;
        CardView cardView;

        PurchaseHistoryViewHolder (View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            items = view.findViewById(R.id.items_view);
            orderId = view.findViewById(R.id.order_id_view);
            transactionId = view.findViewById(R.id.transaction_id_view);
            date = view.findViewById(R.id.date_view);
            amount = view.findViewById(R.id.amount_view);
        }

        /**
         * Paging is checked before the card is filled, so showing the last card starts the next
         * fetch.
         */
        public void bind(final PurchaseHistoryEntity purchaseHistoryEntity, int position){
            if (closeToEnd(position) && !isLoading) {
                loadMoreData();
            }
            items.setText(purchaseHistoryEntity.getItems());
            orderId.setText(purchaseHistoryEntity.getOrderId());
            transactionId.setText(purchaseHistoryEntity.getTransactionId());
            amount.setText(purchaseHistoryEntity.getAmount());
            date.setText(purchaseHistoryEntity.getDate());
            cardView.setOnClickListener(view -> listener.onItemClick(purchaseHistoryEntity));
        }
    }
}
