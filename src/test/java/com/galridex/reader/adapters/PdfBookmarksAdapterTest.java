package com.galridex.reader.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.learn.reader.R;
import com.galridex.reader.Rows;
import com.galridex.reader.entities.BookmarkEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfBookmarksAdapterTest {

    private AppCompatActivity activity;
    private final List<Object> calls = new ArrayList<>();
    private int skip;

    private final PdfBookmarksAdapter.PdfBookmarkListener listener = new PdfBookmarksAdapter.PdfBookmarkListener() {
        @Override
        public void onItemClick(BookmarkEntity bookmarkEntity) {
            calls.add("open " + bookmarkEntity.getItemTitle());
        }

        @Override
        public void loadMoreData(boolean showProgressBar) {
            calls.add("more " + showProgressBar);
        }

        @Override
        public void showDeleteBookMarkPopup(BookmarkEntity bookmarkEntity) {
            calls.add("delete " + bookmarkEntity.getItemTitle());
        }

        @Override
        public int getSkipCount() {
            return skip;
        }
    };

    @Before
    public void setUp() {
        activity = Rows.activity();
        PdfBookmarksAdapter.isLoading = false;
    }

    private static ArrayList<BookmarkEntity> bookmarks(int count) {
        ArrayList<BookmarkEntity> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BookmarkEntity bookmark = new BookmarkEntity();
            bookmark.setItemTitle("Chapter " + i);
            bookmark.setNotes("note " + i);
            bookmark.setPageNumber(i + 3);
            bookmark.setCreatedDate("01 Dec 2026");
            bookmark.setThumbnailUrl("");
            list.add(bookmark);
        }
        return list;
    }

    @Test
    public void showsBookmarksAndHandsTapsAndDeleteToTheListener() {
        RecyclerView list = Rows.show(activity, new PdfBookmarksAdapter(activity, bookmarks(2), listener));

        View row = Rows.row(list, 1);
        assertEquals("Chapter 1", Rows.text(row, R.id.course_item_title));
        assertEquals("note 1", Rows.text(row, R.id.note));
        assertEquals(activity.getString(R.string.bookmarked_page, 4), Rows.text(row, R.id.page_number));
        assertEquals("01 Dec 2026", Rows.text(row, R.id.note_date));

        row.performClick();
        row.findViewById(R.id.drop_down_icon).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        assertEquals(activity.getString(R.string.delete), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        assertEquals(List.of("open Chapter 1", "delete Chapter 1"), calls);
    }

    @Test
    public void asksForTheNextPageOnlyAtTheLastRowOfAFullPageWhenNotLoading() {
        skip = 12;
        Rows.show(activity, new PdfBookmarksAdapter(activity, bookmarks(23), listener));
        assertTrue(calls.isEmpty());

        Rows.show(activity, new PdfBookmarksAdapter(activity, bookmarks(24), listener));
        assertEquals(List.of("more true"), calls);
        assertTrue(PdfBookmarksAdapter.isLoading);

        Rows.show(activity, new PdfBookmarksAdapter(activity, bookmarks(24), listener));
        assertEquals(1, calls.size());
    }
}
