package androidx.activity;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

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
public final class a {
    /** Callback đang xử lý cử chỉ Back hiện tại. */
    public BackPressedCallback c;
    public OnBackInvokedDispatcher e;
    /** OnBackInvokedCallback đã được đăng ký với dispatcher hay chưa. */
    public boolean f;
    /** Có callback nào đang bật hay không. */
    public boolean g;
    /** Chạy khi không có callback nào bật. */
    public final Runnable a;
    public final ArrayDeque b = new ArrayDeque();
    public OnBackInvokedCallback d;

    /**
     * On API 34+ four actions are passed to the helper; on 33 a single action goes through the
     * adapter. Below 33, d stays null, so d(boolean) never registers anything.
     */
    public a(Runnable runnable) {
        this.a = runnable;
        if (Build.VERSION.SDK_INT >= 33) {
            if (Build.VERSION.SDK_INT >= 34) {
                this.d = Api34Helper.createBackCallback(new BackEventAction(this, (byte) 0), new BackEventAction(this, (byte) 1), new BackAction(this, (byte) 0), new BackAction(this, (byte) 1));
            } else {
                this.d = new BackInvokedAdapter(new BackAction(this, (byte) 2), (byte) 1);
            }
        }
    }

    // ─── Public API ───────────────────────────────────────────────────────

    public final void a(LifecycleOwner owner, BackPressedCallback onBackPressedCallback) {
        Lifecycle lifecycleObj = owner.getLifecycle();
        // If the owner's lifecycle is already DESTROYED, the callback is not attached at all and
        // e() is not called.
        if (((LifecycleRegistry) lifecycleObj).getCurrentState() == Lifecycle.State.DESTROYED) {
            return; 
        }
        onBackPressedCallback.addCancellable(new OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(this, lifecycleObj, onBackPressedCallback));
        // Recomputes g now, so the OnBackInvokedCallback registration follows this callback's
        // current enabled state.
        e();
        // Gọi lại e() mỗi khi trạng thái enabled của callback thay đổi.
        onBackPressedCallback.setEnabledChangedCallback$activity_release(new BoundFunctionReference(0, this, a.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, (byte) 0));
    }

    /**
     * Cancels the gesture. It uses c if set, otherwise the last-added enabled callback in b.
     */
    public final void b() {
        BackPressedCallback callback = c;
        if (callback == null) {
            // Tìm callback đang bật được thêm sau cùng.
            List callbacks = b;
            ListIterator listIt = callbacks.listIterator(callbacks.size());
            while (true) {
                if (listIt.hasPrevious()) {
                    Object objPrevious = listIt.previous();
                    if (((BackPressedCallback) objPrevious).isEnabled()) {
                        callback = (BackPressedCallback) objPrevious;
                        break;
                    }
                    continue;
                } else {
                    callback = null;
                    break;
                }
            }
        }
        // c is cleared before the handler runs, so a new gesture started from inside the handler
        // starts fresh.
        c = null;
        if (callback != null) {
            callback.handleOnBackCancelled();
        }
    }

    public final void c() {
        BackPressedCallback callback = c;
        if (callback == null) {
            // Tìm callback đang bật được thêm sau cùng.
            ArrayDeque callbacks = b;
            ListIterator listIt = callbacks.listIterator(callbacks.getSize());
            while (true) {
                if (listIt.hasPrevious()) {
                    Object objPrevious = listIt.previous();
                    if (((BackPressedCallback) objPrevious).isEnabled()) {
                        callback = (BackPressedCallback) objPrevious;
                        break;
                    }
                    continue;
                } else {
                    callback = null;
                    break;
                }
            }
        }
        // c is cleared first, so each press or gesture is delivered once. When no callback is
        // enabled, the fallback runnable a runs instead.
        c = null;
        if (callback != null) {
            callback.handleOnBackPressed();
            return;
        }
        this.a.run();
    }

    /**
     * f records whether d is registered. It makes register and unregister happen only on a real
     * transition, never twice in a row. This does nothing while e or d is null.
     */
    public final void d(boolean z) {
        OnBackInvokedDispatcher dispatcher = e;
        if (dispatcher == null) return;
        OnBackInvokedCallback callback = d;
        if (callback != null) {
            if (z && !f) {
                Api33Helper.registerBackCallback(dispatcher, callback);
                f = true;
            } else if (!z && f) {
                Api33Helper.unregisterBackCallback(dispatcher, callback);
                f = false;
            }
        }
    }

    /**
     * g is true when at least one callback in b is enabled. The dispatcher is only touched when
     * that value flips, and only on API 33+.
     */
    public final void e() {
        boolean stateCallbacks = g;
        boolean zFindstate = false;
        ArrayDeque callbacks = b;
        if (callbacks == null || !callbacks.isEmpty()) {
            Iterator wif = callbacks.iterator();
            while (true) {
                if (!wif.hasNext()) break;
                if (((BackPressedCallback) wif.next()).isEnabled()) {
                    zFindstate = true;
                    break;
                }
            }
        }
        g = zFindstate;
        if (zFindstate != stateCallbacks && Build.VERSION.SDK_INT >= 33) {
            d(zFindstate);
        }
    }
}
