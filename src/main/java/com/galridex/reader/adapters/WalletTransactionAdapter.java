/*
 * Lists wallet transactions in a RecyclerView using one of two layouts, chosen once by isExpiring.
 * Expiring rows show the title, the expiry date and the amount followed by the credit label.
 * Normal rows show the date, the closing balance and a signed amount with a credit or debit icon.
 * Paging works through the last row: binding it calls loadMoreData, which sets the static
 * isLoading flag and asks the listener for more. Nothing here clears isLoading again.
 */
package com.galridex.reader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.learn.reader.R;
import com.galridex.reader.entities.WalletTransactionEntity;

import java.util.ArrayList;

public class WalletTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it is shared by every instance of this adapter.
     */
    public static boolean isLoading = false;
    private final WalletTransactionAdapter.TransactionListener listener;
    private ArrayList<WalletTransactionEntity> itemList;
    private Context mContext;
    private boolean isExpiring;
    /**
     * Used only in expiring mode, appended after the amount with a space.
     */
    private String mCreditLabel;

    public WalletTransactionAdapter(Context context, WalletTransactionAdapter.TransactionListener listener,
                                    ArrayList<WalletTransactionEntity> itemList, boolean isExpiring, String creditLabel) {
        this.mContext = context;
        this.listener = listener;
        this.itemList = itemList;
        this.isExpiring = isExpiring;
        this.mCreditLabel = creditLabel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // isExpiring is fixed at construction, so every holder in one adapter uses the same layout
        // and the same branch in bind.
        View view = null;
        if (isExpiring) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expiring_wallet_transaction_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_transaction_item, parent, false);
        }
        return new WalletTransactionAdapter.TransactionViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TransactionViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private class TransactionViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitleTextView, mDateTextView, mClosingBalanceTextView, mAmountTextView,
                mExpiryDateTextView;

        private ImageView mIconImageView;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = itemView.findViewById(R.id.transaction_title);
            mDateTextView = itemView.findViewById(R.id.transaction_date);
            mClosingBalanceTextView = itemView.findViewById(R.id.closing_balance);
            mAmountTextView = itemView.findViewById(R.id.transaction_amount);
            mExpiryDateTextView = itemView.findViewById(R.id.expiry_date);
            mIconImageView = itemView.findViewById(R.id.transaction_type_icon);
        }

        public void bind(int position) {

            // Runs before the row is filled, on every bind of the last position while isLoading is
            // false.
            if (closeToEnd(position) && !isLoading) {
                loadMoreData();
            }

            WalletTransactionEntity entity = itemList.get(position);
            mTitleTextView.setText(entity.getTitle());
            mDateTextView.setText(entity.getDate());

            // getExpiryDate() must not be null. An empty string hides the line, and the visibility
            // is set both ways because holders are recycled.
            if (entity.getExpiryDate().isEmpty()) {
                mExpiryDateTextView.setVisibility(View.GONE);
            } else {
                mExpiryDateTextView.setText("Expires on: " + entity.getExpiryDate());
                mExpiryDateTextView.setVisibility(View.VISIBLE);
            }

            // Expiring rows hide the closing balance, date and icon views.
            if (isExpiring) {
                mClosingBalanceTextView.setVisibility(View.GONE);
                mDateTextView.setVisibility(View.GONE);
                mIconImageView.setVisibility(View.GONE);
                mAmountTextView.setText(entity.getAmount() + " " + mCreditLabel);
            } else {
                mClosingBalanceTextView.setText("Closing balance : " + entity.getClosingBalance());
                // Zero counts as a debit. For example, 50 shows "+50" with the wallet icon, -20
                // shows "-20" with walletr, and 0 shows "0" with walletr.
                if (entity.getAmount() > 0) {
                    mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wallet));
                    mAmountTextView.setText("+" + entity.getAmount());
                } else {
                    mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.walletr));
                    mAmountTextView.setText(String.valueOf(entity.getAmount()));
                }
            }
        }
    }

    private boolean closeToEnd(int position) {
        // True only at the final index. For an empty list it compares with -1 and never matches.
        return (itemList.size() - 1) == position;
    }

    private void loadMoreData() {
        // Returns early while the list holds fewer than getSkipCount() + 12 items. For example, a
        // skip count of 0 with 10 items gives 10 < 12, so no request is made, while 12 items would
        // request the next page.
        if (itemList.size() < (listener.getSkipCount() + 12)) return;
        isLoading = true;
        listener.loadMoreData(true);
    }

    public interface TransactionListener {
        void loadMoreData(boolean showProgressBar);

        int getSkipCount();
    }
}
