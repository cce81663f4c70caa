/*
 * Holds the cart as one lazily created shared instance whose list callers read and change
 * directly.
 */
package com.galridex.reader.fragments;

import androidx.fragment.app.Fragment;

import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;

/**
 * Keeps the shopping cart's items; one instance is shared by the whole app.
 */
public class ShoppingCartFragment extends Fragment {

    private static ShoppingCartFragment sInstance;
    private final ArrayList<BookEntity> mCartItems = new ArrayList<>();

    public static ShoppingCartFragment getInstance() {
        if (sInstance == null) {
            sInstance = new ShoppingCartFragment();
        }
        return sInstance;
    }

    /**
     * Returns the live list, so callers' additions and removals change the cart itself.
     */
    public ArrayList<BookEntity> getCartItems() {
        return mCartItems;
    }

    public void clearCart() {
        // Empties the same list, so references obtained from getCartItems stay valid and now see
        // no items.
        mCartItems.clear();
    }
}
