/*
 * Base for views laid out by position. It keeps the parent and a LayoutInflater from the parent's
 * context, and subclasses supply the count and the view for each position.
 */
package com.calravel.pma.feature.pbs.tvss.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapter {

  private final ViewGroup mParent;
  private final LayoutInflater mLayoutInflater;

  public BaseAdapter(ViewGroup parent) {
    mParent = parent;
    mLayoutInflater = LayoutInflater.from(parent.getContext());
  }

  protected ViewGroup getParent() {
    return mParent;
  }

  protected LayoutInflater getLayoutInflater() {
    return mLayoutInflater;
  }

  abstract public int getCount();

  abstract public View getView(int position);

}
