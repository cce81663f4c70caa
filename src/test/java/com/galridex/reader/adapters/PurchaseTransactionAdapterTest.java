package com.galridex.reader.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.learn.reader.R;
import com.galridex.reader.Rows;
import com.galridex.reader.entities.PurchaseItemEntity;
import com.galridex.reader.utility.SessionUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTransactionAdapterTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Rows.activity();
    }

    private static PurchaseItemEntity item(String type, Double discount) {
        PurchaseItemEntity item = new PurchaseItemEntity();
        item.setType(type);
        item.setId("id-" + type);
        item.setEid("eid-" + type);
        item.setTitle("Title " + type);
        item.setPrice("450");
        item.setMrp("500");
        item.setDiscount(discount);
        return item;
    }

    private RecyclerView show(PurchaseItemEntity... items) {
        return Rows.show(activity, new PurchaseTransactionAdapter(activity, new ArrayList<>(Arrays.asList(items))));
    }

    @Test
    public void listsPurchasedItemsWithTypeDiscountAndPriceInTheOrgCurrency() {
        SessionUtility.getInstance(activity).saveOrganizationInPrefs("{\"currencyCode\":\"USD\"}");
        RecyclerView list = show(item("book", 50.0), item("assessment", 0.0));

        View book = Rows.row(list, 0);
        assertEquals("Title book", Rows.text(book, R.id.title_view));
        assertEquals("Ebook", Rows.text(book, R.id.type_view));
        assertEquals("MRP : 500", Rows.text(book, R.id.mrp_view));
        assertEquals("Discount : 50.00", Rows.text(book, R.id.discount_view));
        assertEquals("$ 450", Rows.text(book, R.id.price_view));

        View assessment = Rows.row(list, 1);
        assertEquals("assessment", Rows.text(assessment, R.id.type_view));
        assertFalse(Rows.text(assessment, R.id.mrp_view).startsWith("MRP"));
        assertFalse(Rows.text(assessment, R.id.discount_view).startsWith("Discount"));
    }

    @Test
    public void noDiscountShowsNoMrpAndTheSymbolFallsBackToTheResource() {
        View row = Rows.row(show(item("package", null)), 0);
        assertFalse(Rows.text(row, R.id.mrp_view).startsWith("MRP"));
        assertEquals(activity.getString(R.string.currency_symbol) + " 450", Rows.text(row, R.id.price_view));
    }
}
