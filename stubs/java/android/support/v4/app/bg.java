// Stand-in for the Android support library's notification builder (NotificationCompat.Builder),
// kept here under its obfuscated name android.support.v4.app.bg as UserNotification calls it. Each
// member hands on to android.app.Notification.Builder; the names map as follows:
//   a(CharSequence) title, b(CharSequence) text, c(CharSequence) big text, d(CharSequence) ticker,
//   a(int) small icon, a(Bitmap) large icon, a(PendingIntent) content intent,
//   a(RemoteViews) custom content, a(boolean) auto cancel, a() build.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class bg {
    private final Notification.Builder builder;

    public bg(Context context) {
        builder = new Notification.Builder(context);
    }

    public bg a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public bg b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public bg c(CharSequence bigText) {
        builder.setStyle(new Notification.BigTextStyle().bigText(bigText));
        return this;
    }

    public bg d(CharSequence tickerText) {
        builder.setTicker(tickerText);
        return this;
    }

    public bg a(int smallIcon) {
        builder.setSmallIcon(smallIcon);
        return this;
    }

    public bg a(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public bg a(PendingIntent contentIntent) {
        builder.setContentIntent(contentIntent);
        return this;
    }

    public bg a(RemoteViews content) {
        builder.setContent(content);
        return this;
    }

    public bg a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
