/*
 * Runs Android runtime permission requests and exposes them as RxJava Completables. askFor or
 * locations builds a PermissionRequester, and subscribing to its Completable creates a Request
 * that checks the current grants and, if needed, asks the system under a fresh request code.
 * Pending requests wait in a static map keyed by that code, so the activity's result callback can
 * look one up with requests and pass the answer to onRequestPermissionsResult, which removes it
 * and completes or fails the Completable.
 */
package com.calravel.commons.android.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calravel.commons.R;
import com.calravel.commons.lang.Arrays;
import com.calravel.commons.lang.LangUtils;

import io.reactivex.Completable;

public class Permissions {
    /**
     * Requests awaiting a system answer, keyed by request code; each entry is removed when its
     * result arrives.
     */
    private static final SparseArray<Request> sRequests = new SparseArray<>(3);

    @Nullable
    public static Request requests(int requestCode) {
        // Returns null when no request with that code is pending.
        return sRequests.get(requestCode);
    }

    public static PermissionRequester locations() {
        return new PermissionRequester(
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static PermissionRequester askFor(String... permissions) {
        return new PermissionRequester(permissions);
    }

    public static class Request {
        private static final String TAG = "Permissions.Request";
        private final String[] mPermissions;
        /** Ask again for permissions the user has denied before, instead of failing at once. */
        boolean mIgnoreSelfDenied;

        Request(String... permissions) {
            mPermissions = permissions;
        }

        void perform(Activity activity) {
            if (activity == null) {
                throw new LangUtils.ApplicationErrorException("Context should be FrameworkActivity");
            }
            // Succeeds only if every permission is already granted; an empty permission list
            // counts as granted and succeeds at once.
            boolean granted = true;
            for (String permission : mPermissions) {
                int availableFlag = ContextCompat.checkSelfPermission(activity, permission);
                granted &= availableFlag == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                onSuccess(activity);
            } else {
                // The rationale flag must be true for all permissions to fail early; for example,
                // coarse true and fine false gives false, so the system is asked again.
                boolean needRationale = true;
                for (String permission : mPermissions) {
                    needRationale &= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                }
                if (needRationale && !mIgnoreSelfDenied) {
                    onDenied(activity);
                } else {
                    // Stored before asking, so the result, which arrives later through the
                    // activity, can find this request.
                    int requestCode = Ctx.nextRequestCode();
                    sRequests.put(requestCode, this);
                    ActivityCompat.requestPermissions(activity, mPermissions, requestCode);
                }
            }
        }

        public final void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            sRequests.delete(requestCode);
            // An empty permissions array is how the system reports an interrupted request, treated
            // here as a cancel.
            if (permissions.length == 0) {
                onCancel(activity);
            } else {
                // Order is ignored, but the returned permissions must be the same set that was
                // asked for, and every result must be PERMISSION_GRANTED for success.
                if (Arrays.equalAsSets(permissions, mPermissions)) {
                    if (Arrays.containsOnly(grantResults, PackageManager.PERMISSION_GRANTED)) {
                        onSuccess(activity);
                    } else {
                        onDenied(activity);
                    }
                } else {
                    Log.wtf(TAG, "Permissions missmatch");
                }
            }
        }

        @SuppressWarnings("MissingPermission")
        protected void onSuccess(Activity activity) throws SecurityException { }

        protected void onCancel(Activity activity) {
            Toast.makeText(activity, activity.getString(R.string.permissions_cancelled), Toast.LENGTH_SHORT).show();
        }

        protected void onDenied(Activity activity) {
            Toast.makeText(activity, activity.getString(R.string.permissions_denied), Toast.LENGTH_SHORT).show();
        }
    }

    public static class PermissionRequester {
        private final String[] permissions;
        private boolean ignoreSelfDenied;

        PermissionRequester(String... permissions) {
            this.permissions = permissions;
        }

        /** Whether to ask again for permissions the user has denied before (instead of failing with "Denied"). */
        public PermissionRequester setIgnoreSelfDenied(boolean ignoreSelfDenied) {
            this.ignoreSelfDenied = ignoreSelfDenied;
            return this;
        }

        public Completable on(Activity activity) {
            // Nothing is checked or requested until subscription, and every subscription builds a
            // new Request; each callback is dropped if the subscriber has already disposed.
            return Completable.create(emitter -> {
                Request request = new Request(permissions) {
                    @Override
                    @SuppressWarnings("MissingPermission")
                    protected void onSuccess(Activity activity) throws SecurityException {
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    protected void onCancel(Activity activity) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(LangUtils.error("Cancelled"));
                        }
                    }

                    @Override
                    protected void onDenied(Activity activity) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(LangUtils.error("Denied"));
                        }
                    }
                };
                request.mIgnoreSelfDenied = ignoreSelfDenied;
                request.perform(activity);
            });
        }
    }
}
