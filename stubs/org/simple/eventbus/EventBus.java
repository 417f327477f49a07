// Stand-in for the not-served org.simple.eventbus library (androideventbus), written from the
// project's callers: register/unregister find the @Subscriber methods of an object and its
// superclasses; post(event[, tag]) hands the event to each method whose tag is equal and whose
// parameter type accepts the event, on the thread that its ThreadMode names. The last event of
// each type and tag is kept for registerSticky until removeStickyEvent drops it.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";

    private static volatile EventBus defaultBus;

    /** In order of registration, so singlePost goes to the newest match. */
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Map<String, Object> stickyEvents = new LinkedHashMap<>();
    private final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "EventBus-async");
            t.setDaemon(true);
            return t;
        }
    });
    private Handler mainHandler;

    public static EventBus getDefault() {
        if (defaultBus == null) {
            synchronized (EventBus.class) {
                if (defaultBus == null) {
                    defaultBus = new EventBus();
                }
            }
        }
        return defaultBus;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if (s.subscriber == subscriber) {
                    return;
                }
            }
            Set<String> seen = new HashSet<>();
            for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                String name = c.getName();
                if (name.startsWith("android.") || name.startsWith("java.")) {
                    break;
                }
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber a = m.getAnnotation(Subscriber.class);
                    if (a == null || m.getParameterTypes().length != 1
                            || !seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
                        continue;
                    }
                    m.setAccessible(true);
                    subscriptions.add(new Subscription(subscriber, m, a));
                }
            }
        }
    }

    /** Registers, then hands the subscriber the kept events that it matches. */
    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<Map.Entry<String, Object>> kept;
        synchronized (this) {
            kept = new ArrayList<>(stickyEvents.entrySet());
        }
        for (Map.Entry<String, Object> e : kept) {
            String tag = e.getKey().substring(e.getKey().indexOf('|') + 1);
            deliver(e.getValue(), tag, subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        Iterator<Subscription> it = subscriptions.iterator();
        while (it.hasNext()) {
            if (it.next().subscriber == subscriber) {
                it.remove();
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        synchronized (this) {
            stickyEvents.put(stickyKey(event.getClass(), tag), event);
        }
        deliver(event, tag, null);
    }

    public synchronized void removeStickyEvent(Class<?> eventType, String tag) {
        stickyEvents.remove(stickyKey(eventType, tag));
    }

    private static String stickyKey(Class<?> type, String tag) {
        return type.getName() + "|" + tag;
    }

    /** To every match, or only to those of {@code only} when it is not null. */
    private void deliver(Object event, String tag, Object only) {
        List<Subscription> targets = new ArrayList<>();
        Subscription single = null;
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if ((only != null && s.subscriber != only) || !s.matches(tag) || !s.accepts(event)) {
                    continue;
                }
                if (s.singlePost) {
                    single = s;
                } else {
                    targets.add(s);
                }
            }
        }
        if (single != null) {
            targets.add(single);
        }
        for (Subscription s : targets) {
            dispatch(s, event);
        }
    }

    private void dispatch(final Subscription s, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (isRegistered(s)) {
                    s.invoke(event);
                }
            }
        };
        if (s.mode == ThreadMode.ASYNC) {
            asyncExecutor.execute(call);
        } else if (s.mode == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler().post(call);
        } else {
            call.run();
        }
    }

    private synchronized boolean isRegistered(Subscription s) {
        return subscriptions.contains(s);
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> type;
        final String tag;
        final ThreadMode mode;
        final boolean singlePost;

        Subscription(Object subscriber, Method method, Subscriber a) {
            this.subscriber = subscriber;
            this.method = method;
            this.type = boxed(method.getParameterTypes()[0]);
            this.tag = a.tag();
            this.mode = a.mode();
            this.singlePost = a.singlePost();
        }

        /** A singlePost method also takes its tag with its subscriber's toString() appended, the tag
         *  that the callers post under to reach that one instance. */
        boolean matches(String posted) {
            return tag.equals(posted) || (singlePost && posted != null && posted.equals(tag + subscriber));
        }

        boolean accepts(Object event) {
            return type.isInstance(event);
        }

        void invoke(Object event) {
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }

        private static Class<?> boxed(Class<?> c) {
            if (!c.isPrimitive()) {
                return c;
            }
            if (c == int.class) return Integer.class;
            if (c == long.class) return Long.class;
            if (c == boolean.class) return Boolean.class;
            if (c == float.class) return Float.class;
            if (c == double.class) return Double.class;
            if (c == short.class) return Short.class;
            if (c == byte.class) return Byte.class;
            return Character.class;
        }
    }
}
