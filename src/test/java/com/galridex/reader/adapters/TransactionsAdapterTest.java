package com.galridex.reader.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.learn.reader.R;
import com.galridex.reader.Rows;
import com.galridex.reader.entities.TransactionEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TransactionsAdapterTest {

    private AppCompatActivity activity;
    private int loads;
    private int skip;

    private final TransactionsAdapter.TransactionListener listener = new TransactionsAdapter.TransactionListener() {
        @Override
        public void loadMoreData(boolean b) {
            loads++;
        }

        @Override
        public int getSkipCount() {
            return skip;
        }
    };

    @Before
    public void setUp() {
        activity = Rows.activity();
        TransactionsAdapter.isLoading = false;
    }

    private static TransactionEntity transaction(String status) {
        TransactionEntity item = new TransactionEntity();
        item.setProfilePicUrl("");
        item.setUserName("Ann");
        item.setUserPhone("98765");
        item.setItems("Algebra, Physics");
        item.setOrderId("O-1");
        item.setChannel("web");
        item.setDate("01 Dec 2026");
        item.setAmount("₹ 499");
        item.setStatus(status);
        return item;
    }

    private static ArrayList<TransactionEntity> transactions(int count) {
        return new ArrayList<>(Collections.nCopies(count, transaction("TXN_SUCCESS")));
    }

    private static int[] tags(View row) {
        return new int[]{row.findViewById(R.id.success_label).getVisibility(),
                row.findViewById(R.id.failed_label).getVisibility(),
                row.findViewById(R.id.initiated_label).getVisibility()};
    }

    @Test
    public void showsTransactionRowsWithTheirStatusTag() {
        ArrayList<TransactionEntity> list = new ArrayList<>();
        list.add(transaction("TXN_SUCCESS"));
        list.add(transaction("TXN_FAILURE"));
        RecyclerView view = Rows.show(activity, new TransactionsAdapter(activity, list, listener));

        View row = Rows.row(view, 0);
        assertEquals("Ann | 98765", Rows.text(row, R.id.profile_name));
        assertEquals("Order Id : O-1(web)", Rows.text(row, R.id.order_id_label));
        assertEquals("₹ 499", Rows.text(row, R.id.amount_view));
        assertEquals(View.VISIBLE, tags(row)[0]);
        assertEquals(View.GONE, tags(row)[2]);
        assertEquals(View.VISIBLE, tags(Rows.row(view, 1))[1]);
    }

    @Test
    public void aRecycledRowShowsOnlyTheTagOfItsNewStatusAndUnknownStatusesShowInitiated() {
        ArrayList<TransactionEntity> list = new ArrayList<>();
        list.add(transaction("TXN_SUCCESS"));
        list.add(transaction("txn_success"));
        TransactionsAdapter adapter = new TransactionsAdapter(activity, list, listener);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, tags(holder.itemView)[0]);
        assertEquals(View.GONE, tags(holder.itemView)[1]);
        assertEquals(View.VISIBLE, tags(holder.itemView)[2]);
    }

    @Test
    public void asksForMoreOnlyAtTheLastRowOnceSkipPlusAPageIsListed() {
        skip = 24;
        Rows.show(activity, new TransactionsAdapter(activity, transactions(35), listener));
        assertEquals(0, loads);
        Rows.show(activity, new TransactionsAdapter(activity, transactions(36), listener));
        assertEquals(1, loads);
        assertTrue(TransactionsAdapter.isLoading);
        Rows.show(activity, new TransactionsAdapter(activity, transactions(36), listener));
        assertEquals(1, loads);
    }
}
