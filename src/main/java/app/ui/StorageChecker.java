/*
 * Reports storage readiness of an activity to a callback. The constructor obtains two
 * activity-scoped view models, forwards each error event from the file view model to onError, and
 * turns the other view model's boolean live data into state 1 or 0, calling onStatus only when
 * that state changes. checkStorage pushes the permission result into that view model and, when
 * permission is granted, either tells the file view model storage is ready or shows a toast if
 * free space falls short.
 */
package app.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import app.videos.VideoListViewModelFactory;
import app.videos.VideoListViewModel;

import kotlin.jvm.internal.Lambda;

import permission.PermissionUtils;

import app.util.StorageInfo;

import app.res.StringRes;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.files.FileViewModel;

public final class StorageChecker {

    /**
     * State is 1 for active or 0 for inactive, and message is the activity string chosen for that
     * state.
     */
    public interface StorageCallback {
        void onStatus(int state, String message);
        void onError(Exception e);
        // Default implementations for the optional callback methods
        abstract class CallbackDefaults {
            /**
             * Empty body, so passing it through gives a no-op error handler.
             */
            public static void onError(StorageCallback callback, Exception e) {}
        }
    }


    private final StorageCallback callback;
    private final FragmentActivity activity;
    private final VideoListViewModel storageViewModel;
    private final FileViewModel fileViewModel;
    /**
     * Last state sent to onStatus, read and written only through the static accessors by
     * StateListener.
     */
    private int lastState;

    public StorageChecker(FragmentActivity fragmentActivity, StorageCallback callback) {
        this.activity = fragmentActivity;
        this.callback = callback;

        VideoListViewModelFactory factory = new VideoListViewModelFactory(fragmentActivity.getApplication());
        storageViewModel = new ViewModelProvider(fragmentActivity, factory).get(VideoListViewModel.class);

        VideoListViewModelFactory fileFactory = new VideoListViewModelFactory(fragmentActivity.getApplication());
        fileViewModel = new ViewModelProvider(fragmentActivity, fileFactory).get(FileViewModel.class);

        // -1: no state has been reported yet
        lastState = -1;

        LiveData errorEvents = fileViewModel.getErrorEvents();
        // invoke casts each emitted value to Exception, so the error live data must carry only
        // exceptions.
        class ErrorListener extends Lambda implements Function1 {
            ErrorListener() {
                super(1);
            }

            public Object invoke(Object o) {
                handle((Exception) o);
                return Unit.INSTANCE;
            }
            public void handle(Exception e) {
                StorageCallback callback = StorageChecker.this.getCallback(StorageChecker.this);
                // A null callback makes events be observed but dropped.
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }

        ErrorListener onErrorListener = new ErrorListener();
        errorEvents.observe(fragmentActivity, value -> dispatchError(onErrorListener, value));

        LiveData stateEvents = storageViewModel.getShowFunctionLive();
        class StateListener extends Lambda implements Function1 {
            StateListener() {
                super(1);
            }

            public Object invoke(Object o) {
                // true maps to 1 and false to 0.
                handle((Boolean) o ? 1 : 0);
                return Unit.INSTANCE;
            }

            public void handle(Integer integer) {
                int state = StorageChecker.this.getLastState(StorageChecker.this);
                // Repeated values are suppressed: emissions true, true, false give onStatus(1)
                // then onStatus(0) only. Because lastState starts at -1, the first emission is
                // always reported.
                if (state == integer) {
                    return;
                }
                // Updated before the callback runs, so an emission of the same value triggered
                // from inside onStatus is ignored.
                StorageChecker.this.setLastState(StorageChecker.this, integer);
                String statusStr =  StorageChecker.this.getActivity(StorageChecker.this).getString(integer == 1 ?
                        StringRes.statusActive : StringRes.statusInactive);

                StorageCallback callback = StorageChecker.this.getCallback(StorageChecker.this);
                if (callback != null) {
                    callback.onStatus(integer, statusStr);
                }
            }
        }

        StateListener stateListener = new StateListener();
        stateEvents.observe(fragmentActivity, value -> dispatchState(stateListener, value));
    }

    /**
     * Only relays the observed value to the listener's invoke; dispatchState does the same.
     */
    private static final void dispatchError(Function1 listener, Object value) {
        listener.invoke(value);
    }

    private static final void dispatchState(Function1 listener, Object value) {
        listener.invoke(value);
    }

    /**
     * Static accessors take the instance explicitly and are how the local listener classes reach
     * private state.
     */
    public static final int getLastState(StorageChecker checker) {
        return checker.lastState;
    }

    public static final FragmentActivity getActivity(StorageChecker checker) {
        return checker.activity;
    }

    public static final StorageCallback getCallback(StorageChecker checker) {
        return checker.callback;
    }

    public static final void setLastState(StorageChecker checker, int lastState) {
        checker.lastState = lastState;
    }

    public final void checkStorage() {
        if (PermissionUtils.isGranted(activity)) {
            // Set to true whenever permission is granted, even if the space check below then
            // fails.
            storageViewModel.setShowFunctionTrigger(true);
            if (hasEnoughSpace()) {
                        fileViewModel.onStorageReady();
                    } else {
                        Toast.makeText(activity, "Internal storage has not enough space", Toast.LENGTH_SHORT).show();
                    }
        } else {
            // Without permission neither the space check nor onStorageReady runs.
            storageViewModel.setShowFunctionTrigger(false);
        }
    }

    // At least 5 MB of internal storage must be free
    public final boolean hasEnoughSpace() {
        // 5 * 1024 * 1024 = 5,242,880 bytes, computed as an int and widened to long; exactly that
        // many available bytes still counts as enough.
        long requiredSpaceInBytes = 5 * 1024 * 1024;
        long availableSpaceInBytes = StorageInfo.INSTANCE.getAvailableBytes();
        return ((availableSpaceInBytes >= requiredSpaceInBytes));
    }
}
