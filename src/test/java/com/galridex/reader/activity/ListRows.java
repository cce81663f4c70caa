package com.galridex.reader.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;

/** Lays out a screen's recycler_view tall enough to bind every row (as scrolling to the end does) and reads rows. */
final class ListRows {

    private ListRows() {
    }

    static RecyclerView showAll(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    /** Shows every row, waits for the page the last row asks for, and shows the list again. */
    static RecyclerView scrollToEnd(Activity activity) {
        showAll(activity);
        AppTestSupport.idle();
        return showAll(activity);
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
