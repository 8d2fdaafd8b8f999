/*
 * Decides whether the system's notification title text is light by building a throwaway
 * notification, finding its title TextView and measuring how far its color is from black. An
 * AppCompatActivity context inflates the notification's layout id directly. Any other context
 * applies the built RemoteViews into a temporary FrameLayout. When no view has android.R.id.title,
 * the first path picks the TextView with the largest text size. The second path searches for the
 * placeholder title text and passes its color back through the static dummyTextColor field.
 */
package com.taltevik.b2c.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NotificationColorUtils {
    public static boolean isLightTextColor(Context context) {
        // Light is the default: if finding the title color throws for any reason, the method
        // returns true.
        boolean lightColor = true;

        try {
            int titleTextColor = getTitleTextColor(context);
            // Text far from black counts as light; isColorSimilar holds the distance rule.
            lightColor = !isColorSimilar(Color.BLACK, titleTextColor);

        } catch (Exception ignored) {

        }

        return lightColor;
    }

    private static int getTitleTextColor(Context context) {
        int textColor;

        if (context instanceof AppCompatActivity) {
            textColor = getInflatedTextColor(context);
        }
        else {
            textColor = getNotificationTextColor(context);
        }

        return textColor;
    }

    private static int getNotificationTextColor(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The placeholder title lets the fallback search recognize the title view by its text.
        builder.setContentTitle("DUMMY_TITLE");

        ViewGroup dummy = new FrameLayout(context);
        ViewGroup group = (ViewGroup) builder.build().contentView.apply(context, dummy);
        TextView title = (TextView) group.findViewById(android.R.id.title);
        int textColor;
        if (title == null) {
            // Find the title by the text that was set on the builder
            visitViews(group, new ViewVisitor() {
                @Override
                public void visit(View v) {
                    if (v instanceof TextView) {
                        TextView text = (TextView) v;
                        if ("DUMMY_TITLE".equals(text.getText().toString())) {
                            dummyTextColor = text.getCurrentTextColor();
                        }
                    }
                }
            });
            // If no TextView holds the placeholder text, the field keeps its earlier value. That
            // is 0 on the first call, which compares as black.
            textColor = dummyTextColor;
        }
        else {
            textColor = title.getCurrentTextColor();
        }

        return textColor;
    }

    private static int getInflatedTextColor(Context context) {
        int layoutId = new NotificationCompat.Builder(context).build().contentView.getLayoutId();
        // Inflated without a parent, so only the bare layout is inspected, independent of any
        // window.
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        int textColor;
        TextView title = (TextView) group.findViewById(android.R.id.title);
        if (title == null) {
            // Treat the TextView with the largest text size as the title
            final List<TextView> textViews = new ArrayList<>();
            visitViews(group, new ViewVisitor() {
                @Override
                public void visit(View v) {
                    if (v instanceof TextView) {
                        textViews.add((TextView) v);
                    }
                }
            });
            // Starts below any real text size, so the first TextView always becomes the candidate.
            // On equal sizes, the earliest view in traversal order wins.
            float maxTextSize = Integer.MIN_VALUE;
            int maxIndex = 0;
            for (int i = 0, count = textViews.size(); i < count; i++) {
                float textSize = textViews.get(i).getTextSize();
                if (textSize > maxTextSize) {
                    maxTextSize = textSize;
                    maxIndex = i;
                }
            }
            // With no TextView in the layout, get(0) throws IndexOutOfBoundsException, which
            // isLightTextColor catches and turns into true.
            textColor = textViews.get(maxIndex).getCurrentTextColor();

        }
        else {
            textColor = title.getCurrentTextColor();
        }

        return textColor;
    }

    /**
     * Walks the tree pre-order and depth-first: the visitor sees a group before its children. A
     * null view or a null visitor stops the walk.
     */
    private static void visitViews(View v, ViewVisitor visitor) {
        if (v == null ||
                visitor == null) {
            return;
        }

        visitor.visit(v);

        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                visitViews(group.getChildAt(i), visitor);
            }
        }
    }

    /**
     * Compares colors by the Euclidean distance of their RGB channels. Black against white gives
     * sqrt(3 x 255^2), about 441.7, so they are not similar. Gray (100,100,100) against black
     * gives sqrt(30000), about 173.2, which is under 180, so they are similar and the text counts
     * as dark.
     */
    private static boolean isColorSimilar(int color1, int color2) {
        int simThreshold = 180;

        // Both colors are forced fully opaque; only the red, green and blue channels enter the
        // distance.
        color1 |= 0xff000000;
        color2 |= 0xff000000;

        int redDiff = Color.red(color1) - Color.red(color2);
        int greenDiff = Color.green(color1) - Color.green(color2);
        int blueDiff = Color.blue(color1) - Color.blue(color2);

        return Math.sqrt(blueDiff * blueDiff + (redDiff * redDiff + greenDiff * greenDiff)) < simThreshold;
    }

    private static int dummyTextColor;

    interface ViewVisitor {
        void visit(View v);
    }

}
