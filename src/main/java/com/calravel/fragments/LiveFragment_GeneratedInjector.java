/*
 * Hilt entry point interface through which the fragment component injects LiveFragment.
 */
package com.calravel.fragments;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface LiveFragment_GeneratedInjector {
  void injectLiveFragment(LiveFragment liveFragment);
}
