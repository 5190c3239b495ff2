package com.calravel.commons.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;

/**
 * Small helpers for views.
 */
public final class Ui {

    private Ui() {
    }

    public static int dp2px(Context context, float dp) {
        // Truncates toward zero: at density 1.5, 10.5dp gives 15.75 and returns 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The cast is unchecked, so a wrong view type fails with ClassCastException where the result
     * is assigned. An absent id gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, @IdRes int id) {
        return (T) root.findViewById(id);
    }

    /**
     * Same as find.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, @IdRes int id) {
        return (T) root.findViewById(id);
    }

    public static Spanned fromHtml(String html) {
        // Legacy mode separates block elements with two newlines.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** A drawable of its own, whose state (e.g. a color filter) is not shared with other users of the resource. */
    public static Drawable getMutableDrawable(Resources res, @DrawableRes int id) {
        return ResourcesCompat.getDrawable(res, id, null).mutate();
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Shows the view, or removes it from the layout ({@link View#GONE}). */
    public static void setDisplaying(View view, boolean displaying) {
        view.setVisibility(displaying ? View.VISIBLE : View.GONE);
    }

    /** Shows the view, or hides it keeping its place in the layout ({@link View#INVISIBLE}). */
    public static void setVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setText(View root, @IdRes int id, CharSequence text) {
        TextView textView = find(root, id);
        textView.setText(text);
    }

    /** Sets the text of the child view, hiding it when the text is empty. */
    public static void setTextOrGone(View root, @IdRes int id, CharSequence text) {
        TextView textView = find(root, id);
        textView.setText(text);
        // Null text also hides the view. The text is set even when hidden, so an old value is
        // never left behind.
        setDisplaying(textView, !TextUtils.isEmpty(text));
    }

    public static void setTint(ImageView view, @ColorRes int colorId) {
        // Tints with the whole color state list, so per-state colors apply.
        ImageViewCompat.setImageTintList(view, ContextCompat.getColorStateList(view.getContext(), colorId));
    }
}
