/*
 * Turns startActivityForResult and startIntentSenderForResult into RxJava Singles through a
 * headless fragment that keeps one PublishSubject per request code. Callers obtain the fragment
 * with get, which reuses the instance found by tag or adds one synchronously. Each request takes a
 * fresh code from Ctx.nextRequestCode, stores its subject and returns a Single built from it. When
 * the result arrives, onActivityResult removes the subject, emits the result and completes it, so
 * each code is answered at most once.
 */
package com.calravel.commons.android.app;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;


import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

public class ActivityResultFragment extends Fragment {

	private static final String TAG = "ActivityResultFragment";
	/**
	 * Pending requests keyed by request code. The map is held only in memory, so a result
	 * delivered to a newly created instance finds no subject and is dropped.
	 */
	private final SparseArray<PublishSubject<ActivityResult>> mSubjects = new SparseArray<>();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PublishSubject<ActivityResult> subj = mSubjects.get(requestCode);
		if (subj != null) {
			// The entry is removed before emitting so it cannot leak or be answered a second time.
			mSubjects.remove(requestCode);
			subj.onNext(new ActivityResult(resultCode, data));
			subj.onComplete();
		}
	}

	public Single<ActivityResult> requestActivityForResult(Intent intent) {
		int rc = Ctx.nextRequestCode();
		PublishSubject<ActivityResult> subj = PublishSubject.create();
		mSubjects.put(rc, subj);
		startActivityForResult(intent, rc);
		// PublishSubject does not replay, so the returned Single must be subscribed before the
		// result arrives or the result is lost.
		return Single.fromObservable(subj);
	}


	public Single<ActivityResult> requestIntentSenderForResult(IntentSender intent, @Nullable Intent fillInIntent,
															   int flagsMask, int flagsValues, int extraFlags,
															   @Nullable Bundle options) {
		int rc = Ctx.nextRequestCode();
		try {
			// The launch happens before the subject is registered, so a SendIntentException yields
			// an error Single without leaving a stale entry.
			startIntentSenderForResult(intent, rc, fillInIntent, flagsMask, flagsValues, extraFlags, options);
		} catch (IntentSender.SendIntentException e) {
			return Single.error(e);
		}
		PublishSubject<ActivityResult> subj = PublishSubject.create();
		mSubjects.put(rc, subj);
		return Single.fromObservable(subj);
	}

	public static ActivityResultFragment get(FragmentManager mgr) {
		ActivityResultFragment frag = (ActivityResultFragment) mgr.findFragmentByTag(TAG);
		if (frag == null) {
			frag = new ActivityResultFragment();
			// commitNow adds the fragment synchronously, so the returned instance is attached
			// before any request is started on it.
			mgr.beginTransaction().add(frag, TAG).commitNow();
		}
		return frag;
	}
}
