package com.galridex.reader.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import com.galridex.learn.reader.R;
import com.galridex.reader.activity.HomeScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GalridexNotificationManagerTest {

    private Context context;
    private ShadowNotificationManager shadow;
    private GalridexNotificationManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadow = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        manager = GalridexNotificationManager.getInstance(context);
    }

    @After
    public void tearDown() {
        manager.close();
    }

    private String text(int id) {
        Notification notification = shadow.getNotification(id);
        return ((TextView) notification.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void followsADownloadFromStartToSuccessOnItsOwnChannel() {
        manager.buildNotification(new Intent(context, HomeScreenActivity.class), "Algebra", "Downloading", 7);
        Notification started = shadow.getNotification(7);
        assertEquals("galridex_notification7", started.getChannelId());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("galridex_notification7"));
        assertTrue((started.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(started.extras.getBoolean(NotificationCompat.EXTRA_PROGRESS_INDETERMINATE));
        assertEquals("Algebra", text(7));

        manager.updateNotificationProgress("Downloading", "Algebra", 100, 40, 7);
        Notification progress = shadow.getNotification(7);
        assertEquals(40, progress.extras.getInt(NotificationCompat.EXTRA_PROGRESS));
        assertEquals(100, progress.extras.getInt(NotificationCompat.EXTRA_PROGRESS_MAX));
        assertFalse((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        manager.updateNotificationOnProcess("Algebra", 7);
        assertEquals("Processing download", text(7));
        manager.updateNotificationOnSuccess("Algebra", 7);
        assertEquals("Download complete", text(7));
        assertTrue((shadow.getNotification(7).flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNotNull(shadow.getNotification(7).contentIntent);
        assertEquals(1, shadow.getNotificationChannels().size());
    }

    @Test
    public void pausedFailedAndFinishedWithIntentStatesAndClearing() {
        manager.updateNotificationOnPause(1);
        assertEquals("Download Paused.", text(1));
        manager.updateNotificationOnError("Physics", 2);
        assertEquals("Download Failed", text(2));
        manager.updateNotificationOnSuccess("Physics", 3, new Intent(context, HomeScreenActivity.class));
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(shadow.getNotification(3).contentIntent).getSavedIntent().getComponent().getClassName());

        manager.clearNotificationById(1);
        assertNull(shadow.getNotification(1));
        assertEquals(2, shadow.size());
        manager.cancelAllNotifications();
        assertEquals(0, shadow.size());

        manager.close();
        assertNotSame(manager, manager = GalridexNotificationManager.getInstance(context));
    }
}
