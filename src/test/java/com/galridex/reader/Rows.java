package com.galridex.reader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.learn.reader.R;

import org.robolectric.Robolectric;

/** Lays out lists tall enough to bind every row (as scrolling to the end does) and reads rows. */
public final class Rows {

    private Rows() {
    }

    public static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Shows an adapter in a new RecyclerView of a themed activity. */
    public static RecyclerView show(AppCompatActivity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        return layOut(list);
    }

    /** Shows every row of a screen's recycler_view. */
    public static RecyclerView showAll(Activity activity) {
        return layOut(activity.findViewById(R.id.recycler_view));
    }

    /** Shows every row, waits for the page the last row asks for, and shows the list again. */
    public static RecyclerView scrollToEnd(Activity activity) {
        showAll(activity);
        AppTestSupport.idle();
        return showAll(activity);
    }

    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
