/*
 * Builds a horizontal row of clickable text labels from the android:entries array in XML. Text
 * colour and size are read from the same attributes before the labels are created, because every
 * label copies them at creation. Labels share the width equally. The first label is aligned left
 * and the last is aligned right. A click reports the label's index to the listener that is set at
 * the time of the click.
 */
package com.calravel.pma.feature.pbs.passport.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;

import com.calravel.R;

public class SimpleTextBar extends LinearLayout {

  private int mButtonPadding;
  private int mTextColor;
  private float mTextSize;

  /**
   * Can be set at any time: each click reads it, and clicks are dropped while it is null.
   */
  OnItemClickListener mListener;

  public SimpleTextBar(Context context) {
    super(context);
    init(context, null, 0);
  }

  public SimpleTextBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public SimpleTextBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  private void init(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
    setOrientation(HORIZONTAL);
    Resources r = getResources();
    // This must be set before initAttrs, because addTextButton reads it while the labels are being
    // built.
    mButtonPadding = r.getDimensionPixelSize(R.dimen.gd_spacing);

    // Without XML attributes no labels are added, and colour and size stay 0.
    if (attrs != null) {
      initAttrs(context, attrs, defStyle);
    }
  }

  private void initAttrs(Context context, AttributeSet attrs, @AttrRes int defStyle) {
    Theme theme = context.getTheme();
    int resolvedStyle = 0;
    TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.SimpleTextBar, defStyle,
        resolvedStyle);
    try {
      // Defaults are opaque black and 15 pixels, because getDimension returns pixels and the text
      // size is applied with COMPLEX_UNIT_PX.
      mTextColor = ta.getColor(R.styleable.SimpleTextBar_android_textColor, 0xFF000000);
      mTextSize = ta.getDimension(R.styleable.SimpleTextBar_android_textSize, 15);
      CharSequence[] entries = ta.getTextArray(R.styleable.SimpleTextBar_android_entries);
      if (entries != null) {
        int last = entries.length - 1;
        for (int i = 0, length = entries.length; i < length; i++) {
          // The position passed is the index into entries, and it is what the listener later
          // receives.
          addTextButton(entries[i], i, i == 0, i == last);
        }
      }
    } finally {
      // The TypedArray is recycled even if building a label throws.
      ta.recycle();
    }
  }

  private void addTextButton(CharSequence label, int position, boolean first, boolean last) {
    TextView textView = new TextView(getContext());
    textView.setText(label);
    textView.setTextColor(mTextColor);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    textView.setOnClickListener(new OnClickAdapter(position));
    // A width of 0 with weight 1 gives each label an equal share of the row.
    textView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

    int gravity = Gravity.CENTER;
    // With one entry, first takes priority: the label is left-aligned and padded on both sides.
    if (first) {
      gravity = Gravity.LEFT;
    } else if (last) {
      gravity = Gravity.RIGHT;
    }
    textView.setGravity(gravity);

    // Vertical padding is always added. Side padding goes only on the outer edges, so with three
    // labels only the left of label 0 and the right of label 2 are padded.
    int paddingL = first ? mButtonPadding : 0;
    int paddingR = last ? mButtonPadding : 0;
    textView.setPadding(paddingL, mButtonPadding, paddingR, mButtonPadding);
    addView(textView);
  }

  public void setListener(OnItemClickListener listener) {
    this.mListener = listener;
  }

  private class OnClickAdapter implements OnClickListener {

    private final int mPosition;

    OnClickAdapter(int position) {
      mPosition = position;
    }

    @Override public void onClick(View v) {
      if (mListener != null) {
        mListener.onItemClick(mPosition);
      }
    }

  }

  public interface OnItemClickListener {
    void onItemClick(int position);
  }

}
