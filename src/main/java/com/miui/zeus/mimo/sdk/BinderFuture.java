/*
 * Binds to an Android service from a worker thread, turns the connected IBinder into the typed
 * interface through reflection, and blocks the caller until the subclass's createResult has
 * produced a value from it. bindWithTimeout first checks a static cache. If the cache has no
 * entry, it calls bindService and waits on get(). onServiceConnected then moves the work to a
 * background executor, which resolves the stub, computes the result, completes the future with
 * set() and unbinds. When caching is on, resolved interfaces are kept in a map keyed by interface
 * class, and an entry is dropped when its remote binder dies. Failures go to the optional
 * ServiceCallback and make bind return null, so setters should be called before bind.
 */
package com.miui.zeus.mimo.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import formatting.MessageFormatter;
import mimo_1011.strings.codec.ResourceText;

public abstract class BinderFuture<T, S extends IInterface> extends FutureTask<T> implements ServiceConnection {
    private static final String TAG;
    /**
     * Shared by every instance and keyed by interface class. It is a concurrent map because
     * background tasks, death callbacks and caller threads all touch it.
     */
    private static final Map<Class, IInterface> INSTANCES;

    static {
        TAG = ResourceText.decode(new byte[]{}, "");
        INSTANCES = new ConcurrentHashMap();
    }

    private Context context;
    private boolean cacheEnabled;
    private S service;
    private Class<S> serviceClass;
    private long startTime;
    private int unbindDelay;
    private ServiceCallback listener;
    private T result;

    public BinderFuture(Context context, Class<S> serviceClass) {
        // never run: the result is always supplied through set()
        super(() -> (T) noResult());
        this.context = context;
        this.serviceClass = serviceClass;
        String message = ResourceText.decode(new byte[]{}, "") + serviceClass.getPackage().toString() + serviceClass;
        Logger.debug(ResourceText.decode(new byte[]{}, ""), message);
    }

    /**
     * These static accessors let the anonymous tasks and the death recipient reach the outer
     * instance's private state and methods.
     */
    public static boolean connect(BinderFuture future, IBinder binder) {
        return future.bindStub(binder);
    }

    public static IInterface getService(BinderFuture future) {
        return future.service;
    }

    public static void scheduleUnbind(BinderFuture future) {
        future.unbind();
    }

    public static Context getContext(BinderFuture future) {
        return future.context;
    }

    public static Class getServiceClass(BinderFuture future) {
        return future.serviceClass;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Android delivers ServiceConnection callbacks on the main thread, so the reflective
        // lookup and the createResult call are moved to the background executor.
        ServiceTask task = new ServiceTask(TAG, ResourceText.decode(new byte[]{}, "")) {
            @Override
            public void doWork() {
                if (BinderFuture.connect(BinderFuture.this, binder)) {
                    // The result is first stored in the field. If the stub lookup fails, the field
                    // keeps its previous value, which starts as null.
                    BinderFuture.storeResult(BinderFuture.this, BinderFuture.resolveResult(BinderFuture.this, BinderFuture.getService(BinderFuture.this)));
                }
                // a failed stub lookup completes with no result, so bind() returns null and the service is unbound
                BinderFuture.complete(BinderFuture.this, BinderFuture.getResult(BinderFuture.this));
                // Unbinding follows completion on every path, so each fresh bind holds the
                // connection only for this one call, plus any configured delay.
                BinderFuture.scheduleUnbind(BinderFuture.this);

            }
        };
        TaskExecutors.BACKGROUND.execute(task);
    }

    public static Object getResult(BinderFuture future) {
        return future.result;
    }

    public static void complete(BinderFuture future, Object value) {
        future.set(value);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Returns null when caching is off or no entry exists, which makes bindWithTimeout do a fresh
     * bindService.
     */
    private S getCachedService() {
        if (this.cacheEnabled) {
            IInterface cached = INSTANCES.get(this.serviceClass);
            if (cached != null) {
                StringBuilder builder = new StringBuilder()
                        .append(ResourceText.decode(new byte[]{}, "")).append(this.serviceClass)
                        .append(ResourceText.decode(new byte[]{}, "")).append(cached);
                String message = MessageFormatter.format(new byte[]{}, "", builder);
                Logger.debug(TAG, message);
                return (S) cached;
            }
        }

        return null;
    }

    private void unbind() {
        Runnable task = new ServiceTask(TAG, ResourceText.decode(new byte[]{}, "")) {
            @Override
            public void doWork() {
                BinderFuture.getContext(BinderFuture.this).unbindService(BinderFuture.this);
                StringBuilder builder = new StringBuilder()
                        .append(ResourceText.decode(new byte[]{}, "")).append(BinderFuture.getServiceClass(BinderFuture.this))
                        .append(ResourceText.decode(new byte[]{}, "")).append(BinderFuture.getService(BinderFuture.this));
                String message = MessageFormatter.format(new byte[]{}, "", builder);
                Logger.debug(ResourceText.decode(new byte[]{}, ""), message);
            }
        };
        // The delay is in milliseconds and is posted to the main handler. For example, 3000
        // unbinds three seconds later. Zero or a negative value unbinds at once on the current
        // background thread.
        if (this.unbindDelay > 0) {
            MainHandler.get().postDelayed(task, (long) this.unbindDelay);
        } else {
            task.run();
        }

    }

    public static Object storeResult(BinderFuture future, Object value) {
        future.result = value;
        return value;
    }

    /**
     * If run() were ever called, FutureTask would record this exception and get() would throw
     * ExecutionException instead of returning null.
     */
    static Object noResult() throws Exception {
        throw new IllegalStateException(ResourceText.decode(new byte[]{}, ""));
    }

    public static Object resolveResult(BinderFuture future, IInterface service) {
        return future.processService(service);
    }

    /**
     * Exceptions from createResult are logged and sent to onError, and null is returned instead.
     * The logged elapsed time counts from the start of bindWithTimeout, so for a fresh bind it
     * includes connection setup.
     */
    private T processService(S service) {
        Object value = null;

        String message;
        try {
            value = this.createResult(service);
        } catch (Exception e) {
            message = ResourceText.decode(new byte[]{}, "") + this.serviceClass;
            Logger.error(TAG, message, e);
            if (this.listener != null) {
                this.listener.onError(e);
            }
        }

        StringBuilder builder = new StringBuilder()
                .append(ResourceText.decode(new byte[]{}, ""))
                .append(this.serviceClass).append(ResourceText.decode(new byte[]{}, ""))
                .append(System.currentTimeMillis() - this.startTime);
        message = MessageFormatter.format(new byte[]{}, "", builder);
        Logger.debug(TAG, message);
        return (T) value;
    }

    public static Map getInstances() {
        return INSTANCES;
    }

    public BinderFuture setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public BinderFuture setListener(ServiceCallback listener) {
        this.listener = listener;
        return this;
    }

    public BinderFuture setUnbindDelay(int unbindDelay) {
        this.unbindDelay = unbindDelay;
        return this;
    }

    // resolves the service interface through a static factory method of a helper class found by reflection
    private boolean bindStub(IBinder binder) {
        String message;
        try {
            Logger.debug(TAG, this.serviceClass.getCanonicalName());
            // Any failure here lands in the catch and returns false: a missing helper class or
            // method, a failing invoke, or a RemoteException from registerDeathRecipient. In the
            // last case, service has already been assigned.
            Class helperClass = Class.forName(this.serviceClass.getCanonicalName() + ResourceText.decode(new byte[]{}, ""));
            Method factoryMethod = helperClass.getDeclaredMethod(ResourceText.decode(new byte[]{}, ""), IBinder.class);
            this.service = (S) factoryMethod.invoke(null, binder);
            message = ResourceText.decode(new byte[]{}, "") + this.serviceClass + ResourceText.decode(new byte[]{}, "") + binder + ResourceText.decode(new byte[]{}, "");
            Logger.debug(TAG, message);
            this.registerDeathRecipient(binder);
            return true;
        } catch (Exception e) {
            message = ResourceText.decode(new byte[]{}, "") + this.serviceClass;
            Logger.error(TAG, message, e);
            if (this.listener != null) {
                this.listener.onStubError(e);
            }

            return false;
        }
    }

    /**
     * The death link is made before the map entry is written. If the binder is already dead,
     * linkToDeath throws and the interface never enters the cache.
     */
    private void registerDeathRecipient(IBinder binder) throws RemoteException {
        if (this.cacheEnabled) {
            IBinder.DeathRecipient recipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    StringBuilder builder = new StringBuilder()
                            .append(ResourceText.decode(new byte[]{}, ""))
                            .append(BinderFuture.getServiceClass(BinderFuture.this)).append(ResourceText.decode(new byte[]{}, ""))
                            .append(BinderFuture.getService(BinderFuture.this));
                    String message = MessageFormatter.format(new byte[]{}, "", builder);
                    Logger.warn(ResourceText.decode(new byte[]{}, ""), message);
                    // Removes whatever entry is stored under this class, even one that a later
                    // bind has put in its place.
                    BinderFuture.getInstances().remove(BinderFuture.getServiceClass(BinderFuture.this));
                }
            };
            binder.linkToDeath(recipient, 0);
            StringBuilder builder = new StringBuilder()
                    .append(ResourceText.decode(new byte[]{}, ""))
                    .append(this.serviceClass).append(ResourceText.decode(new byte[]{}, "")).append(this.service);
            String message = MessageFormatter.format(new byte[]{}, "", builder);
            Logger.debug(TAG, message);
            INSTANCES.put(this.serviceClass, this.service);
        }

    }

    public T bind(Intent intent) {
        return this.bindWithTimeout(intent, 0L);
    }

    public T bindWithTimeout(Intent intent, long timeoutMillis) {
        // Refuses to run on the main thread, because the get() calls below block until the
        // background task completes the future.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException(ResourceText.decode(new byte[]{}, ""));
        } else {
            this.startTime = System.currentTimeMillis();
            this.service = this.getCachedService();
            String message;
            if (this.service == null) {
                // Flag 1 is Context.BIND_AUTO_CREATE. A false return means no connection callback
                // will come, so the failure is reported right away.
                if (this.context.bindService(intent, this, 1)) {
                    try {
                        // A timeout of zero or less waits without limit. With 500, the caller
                        // waits up to 500 ms, then gets onTimeout and null, while the background
                        // task still runs and unbinds if the service connects later.
                        if (timeoutMillis <= 0L) {
                            return this.get();
                        }

                        return this.get(timeoutMillis, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException e) {
                        StringBuilder builder = new StringBuilder()
                                .append(ResourceText.decode(new byte[]{}, "")).append(this.serviceClass);
                        message = MessageFormatter.format(new byte[]{}, "", builder);
                        Logger.error(TAG, message, e);
                        if (this.listener != null) {
                            this.listener.onTimeout();
                        }
                    } catch (Exception e) {
                        message = ResourceText.decode(new byte[]{}, "") + this.serviceClass;
                        Logger.error(TAG, message, e);
                        if (this.listener != null) {
                            this.listener.onError(e);
                        }
                    }
                } else {
                    // After a failed bindService, onBindFailed is called and the method falls
                    // through to return null.
                    message = ResourceText.decode(new byte[]{}, "") + this.serviceClass;
                    Logger.error(TAG, message);
                    if (this.listener != null) {
                        this.listener.onBindFailed();
                    }
                }

                return null;
            } else {
                // On a cache hit there is no bind or unbind. createResult runs directly on the
                // calling thread against the stored interface.
                return this.processService(this.service);
            }
        }
    }

    /**
     * True only while an entry exists, meaning caching was enabled for a successful bind and the
     * binder has not died since.
     */
    public static boolean isCached(Class serviceClass) {
        return INSTANCES.containsKey(serviceClass);
    }

    /**
     * Called on the background executor thread for fresh binds and on the caller's thread for
     * cached ones. A thrown exception becomes a null result and an onError call.
     */
    public abstract T createResult(S service) throws RemoteException;

    /**
     * Callbacks may arrive on the caller's thread (timeout, bind failure, wait errors) or on the
     * background thread (stub and createResult errors), so implementations should not assume one
     * thread.
     */
    public interface ServiceCallback {
        void onError(Throwable e);

        void onBindFailed();

        void onTimeout();

        void onStubError(Throwable e);
    }
}
