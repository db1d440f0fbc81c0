/*
 * Static helpers that open Android choosers for sharing text and writing e-mail, and read the
 * display size of whichever activity setCtx last stored. getDisplaySize depends on setCtx having
 * run first, while the chooser methods take their activity as an argument.
 */
package ru.dalnoto.quiz.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;

/**
 * Helpers shared by MainActivity and Ads: share and e-mail choosers, and the display size of the
 * activity set through setCtx.
 */
public class Utility {
    private static Activity ctx;

    public static void setCtx(Activity activity) {
        ctx = activity;
    }

    public static Point getDisplaySize() {
        Point size = new Point();
        // ctx is null here until setCtx has been called.
        ctx.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static void share(Activity activity, String title, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void sendEmail(Activity activity, String to, String subject, String text, String title) {
        // The bare mailto: URI limits ACTION_SENDTO to e-mail apps, and the recipient goes in
        // EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
