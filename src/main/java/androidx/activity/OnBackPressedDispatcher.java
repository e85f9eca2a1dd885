package androidx.activity;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import unnamed.Api33Helper;
import unnamed.Api34Helper;
import unnamed.BackAction;
import unnamed.BackEventAction;
import unnamed.BackInvokedAdapter;
import unnamed.BackPressedCallback;
import unnamed.BoundFunctionReference;

import kotlin.collections.ArrayDeque;

/**
 * Điều phối các BackPressedCallback. Trên API 33+ đăng ký OnBackInvokedCallback
 * với dispatcher khi có ít nhất một callback đang bật, và gỡ khi không còn.
 */
public final class OnBackPressedDispatcher {
    /** Callback đang xử lý cử chỉ Back hiện tại. */
    public BackPressedCallback inProgressCallback;
    public OnBackInvokedDispatcher onBackInvokedDispatcher;
    /** OnBackInvokedCallback đã được đăng ký với dispatcher hay chưa. */
    public boolean backInvokedCallbackRegistered;
    /** Có callback nào đang bật hay không. */
    public boolean hasEnabledCallbacks;
    /** Chạy khi không có callback nào bật. */
    public final Runnable fallbackOnBackPressed;
    public final ArrayDeque<BackPressedCallback> onBackPressedCallbacks = new ArrayDeque<>();
    public OnBackInvokedCallback onBackInvokedCallback;

    /**
     * On API 34+ four actions are passed to the helper; on 33 a single action goes through the
     * adapter. Below 33, onBackInvokedCallback stays null, so nothing is ever registered.
     */
    public OnBackPressedDispatcher(Runnable runnable) {
        this.fallbackOnBackPressed = runnable;
        if (Build.VERSION.SDK_INT >= 33) {
            if (Build.VERSION.SDK_INT >= 34) {
                this.onBackInvokedCallback = Api34Helper.createBackCallback(new BackEventAction(this, (byte) 0), new BackEventAction(this, (byte) 1), new BackAction(this, (byte) 0), new BackAction(this, (byte) 1));
            } else {
                this.onBackInvokedCallback = new BackInvokedAdapter(new BackAction(this, (byte) 2), (byte) 1);
            }
        }
    }

    // ─── Public API ───────────────────────────────────────────────────────

    public final void addCallback(LifecycleOwner owner, BackPressedCallback onBackPressedCallback) {
        Lifecycle lifecycleObj = owner.getLifecycle();
        // If the owner's lifecycle is already DESTROYED, the callback is not attached at all and
        // updateEnabledCallbacks() is not called.
        if (lifecycleObj.getCurrentState() == Lifecycle.State.DESTROYED) {
            return; 
        }
        onBackPressedCallback.addCancellable(new OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(this, lifecycleObj, onBackPressedCallback));
        // Recomputes hasEnabledCallbacks now, so the OnBackInvokedCallback registration follows
        // this callback's current enabled state.
        updateEnabledCallbacks();
        // Gọi lại updateEnabledCallbacks() mỗi khi trạng thái enabled của callback thay đổi.
        onBackPressedCallback.setEnabledChangedCallback$activity_release(new BoundFunctionReference(0, this, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, (byte) 0));
    }

    /**
     * Cancels the gesture. It uses inProgressCallback if set, otherwise the last-added enabled
     * callback.
     */
    public final void onBackCancelled() {
        BackPressedCallback callback = inProgressCallback;
        if (callback == null) {
            // Tìm callback đang bật được thêm sau cùng.
            List<BackPressedCallback> callbacks = onBackPressedCallbacks;
            ListIterator<BackPressedCallback> listIt = callbacks.listIterator(callbacks.size());
            while (true) {
                if (listIt.hasPrevious()) {
                    BackPressedCallback previous = listIt.previous();
                    if (previous.isEnabled()) {
                        callback = previous;
                        break;
                    }
                    continue;
                } else {
                    callback = null;
                    break;
                }
            }
        }
        // inProgressCallback is cleared before the handler runs, so a new gesture started from
        // inside the handler starts fresh.
        inProgressCallback = null;
        if (callback != null) {
            callback.handleOnBackCancelled();
        }
    }

    public final void onBackPressed() {
        BackPressedCallback callback = inProgressCallback;
        if (callback == null) {
            // Tìm callback đang bật được thêm sau cùng.
            ArrayDeque<BackPressedCallback> callbacks = onBackPressedCallbacks;
            ListIterator<BackPressedCallback> listIt = callbacks.listIterator(callbacks.getSize());
            while (true) {
                if (listIt.hasPrevious()) {
                    BackPressedCallback previous = listIt.previous();
                    if (previous.isEnabled()) {
                        callback = previous;
                        break;
                    }
                    continue;
                } else {
                    callback = null;
                    break;
                }
            }
        }
        // inProgressCallback is cleared first, so each press or gesture is delivered once. When no
        // callback is enabled, fallbackOnBackPressed runs instead.
        inProgressCallback = null;
        if (callback != null) {
            callback.handleOnBackPressed();
            return;
        }
        this.fallbackOnBackPressed.run();
    }

    /**
     * backInvokedCallbackRegistered records whether onBackInvokedCallback is registered, so that
     * register and unregister happen only on a real transition, never twice in a row. This does
     * nothing while onBackInvokedDispatcher or onBackInvokedCallback is null.
     */
    public final void updateBackInvokedCallbackState(boolean shouldBeRegistered) {
        OnBackInvokedDispatcher dispatcher = onBackInvokedDispatcher;
        if (dispatcher == null) return;
        OnBackInvokedCallback callback = onBackInvokedCallback;
        if (callback != null) {
            if (shouldBeRegistered && !backInvokedCallbackRegistered) {
                Api33Helper.registerBackCallback(dispatcher, callback);
                backInvokedCallbackRegistered = true;
            } else if (!shouldBeRegistered && backInvokedCallbackRegistered) {
                Api33Helper.unregisterBackCallback(dispatcher, callback);
                backInvokedCallbackRegistered = false;
            }
        }
    }

    /**
     * hasEnabledCallbacks is true when at least one callback is enabled. The dispatcher is only
     * touched when that value flips, and only on API 33+.
     */
    public final void updateEnabledCallbacks() {
        boolean hadEnabledCallbacks = hasEnabledCallbacks;
        boolean hasEnabled = false;
        ArrayDeque<BackPressedCallback> callbacks = onBackPressedCallbacks;
        if (!callbacks.isEmpty()) {
            Iterator<BackPressedCallback> iterator = callbacks.iterator();
            while (true) {
                if (!iterator.hasNext()) break;
                if (iterator.next().isEnabled()) {
                    hasEnabled = true;
                    break;
                }
            }
        }
        hasEnabledCallbacks = hasEnabled;
        if (hasEnabled != hadEnabledCallbacks && Build.VERSION.SDK_INT >= 33) {
            updateBackInvokedCallbackState(hasEnabled);
        }
    }
}
