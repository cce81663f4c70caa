/*
 * Shows the items of one purchase as cards with a cover image, title, type label and prices. The
 * currency symbol is resolved once in the constructor, from the session and otherwise from a
 * string resource. Each bind builds the cover address from the item's type and id, then fills the
 * text views. There is no paging or click handling.
 */
package com.galridex.reader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galridex.learn.reader.R;
import com.galridex.reader.entities.PurchaseItemEntity;
import com.galridex.reader.utility.GlideApp;
import com.galridex.reader.utility.GlideRequests;
import com.galridex.reader.utility.SessionUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PurchaseTransactionAdapter extends RecyclerView.Adapter {
    private ArrayList<PurchaseItemEntity> purchaseItemRecords;
    private String mCurrencySymbol;
    /**
     * Always prints two decimals and drops a leading zero, so 12.5 becomes "12.50" and 0.5 becomes
     * ".50".
     */
    private DecimalFormat numberFormat = new DecimalFormat("#.00");
    private GlideRequests mGlideRequests;

    public PurchaseTransactionAdapter(Context context, ArrayList<PurchaseItemEntity> purchaseItems) {
        purchaseItemRecords = purchaseItems;
        mCurrencySymbol = SessionUtility.getInstance(context).getCurrencySymbol();
        // An empty session symbol falls back to the app's default currency symbol resource.
        if (mCurrencySymbol.isEmpty()) {
            mCurrencySymbol = context.getResources().getString(R.string.currency_symbol);
        }
        mGlideRequests = GlideApp.with(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.purchase_item_card, parent, false);
        return new PurchaseTransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PurchaseItemEntity purchaseItem = purchaseItemRecords.get(position);
        PurchaseTransactionViewHolder viewHolder = (PurchaseTransactionViewHolder) holder;
        viewHolder.bind(purchaseItem);
    }

    @Override
    public int getItemCount() {
        return purchaseItemRecords.size();
    }

    /**
     * Holds one card's views, looked up once at inflation, and fills them from an entity in bind.
     */
    public class PurchaseTransactionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView type;
        TextView mrp;
        TextView discount;
        TextView price;
        ImageView itemImage;
        TextView thumbnailTitle;
        CardView cardView;

        PurchaseTransactionViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            title = view.findViewById(R.id.title_view);
            type = view.findViewById(R.id.type_view);
            mrp = view.findViewById(R.id.mrp_view);
            discount = view.findViewById(R.id.discount_view);
            price = view.findViewById(R.id.price_view);
            itemImage = view.findViewById(R.id.item_image);
            thumbnailTitle = view.findViewById(R.id.thumbnail_title);
        }

        public void bind(PurchaseItemEntity purchaseItemEntity) {
            thumbnailTitle.setText(purchaseItemEntity.getTitle());
            // Books are addressed by their eid, while assessments and packages use their id. Any
            // other type keeps an empty address, so no cover is loaded for it.
            String cover_url ="";
            if (purchaseItemEntity.getType().equalsIgnoreCase("book")){
                cover_url = "https://learn.platform.example/readerapi/" + "books/" + purchaseItemEntity.getEid() + "/cover";
            }else if (purchaseItemEntity.getType().equalsIgnoreCase("assessment")){
                cover_url = "https://learn.platform.example/readerapi/" + "assessments/" + purchaseItemEntity.getId() + "/cover";
            }else if (purchaseItemEntity.getType().equalsIgnoreCase("package")){
                cover_url = "https://learn.platform.example/readerapi/" + "packages/" + purchaseItemEntity.getId() + "/cover";
            }

            mGlideRequests
                    .load( cover_url )
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(itemImage);
            title.setText(purchaseItemEntity.getTitle());

            // Book items get an "E" prefix, so "book" shows as "Ebook"; other types are shown as
            // given.
            if (purchaseItemEntity.getType().equalsIgnoreCase("book")){
                type.setText("E" + (purchaseItemEntity.getType()));
            }else {
                type.setText(purchaseItemEntity.getType());
            }

            // MRP and discount are written only for a non-null, non-zero discount; otherwise
            // neither view is set in this bind.
            if (purchaseItemEntity.getDiscount() != null && purchaseItemEntity.getDiscount()  != 0){
                mrp.setText("MRP : " + purchaseItemEntity.getMrp());
                discount.setText("Discount : " +  numberFormat.format(purchaseItemEntity.getDiscount()));
            }

            // The price follows the currency symbol and a space, as the entity returns it, without
            // the two-decimal format used for the discount.
            price.setText(mCurrencySymbol + " " + purchaseItemEntity.getPrice());
        }
    }
}
