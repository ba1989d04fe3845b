/*
 * Holds one registered implementation class for each shared model interface and builds new
 * instances of it by reflection on demand. register sorts a class into the video slot, the contact
 * slot or both, by the interfaces it implements, and a later call replaces the earlier class.
 * createVideoItem and newContactInfo read their slot under the class lock and hand it to create. A
 * class must be registered before the first create call, or that call throws
 * IllegalStateException.
 */
package com.rd.dialog;

import com.rd.model.IContactInfo;
import com.rd.model.IVideoItemInfo;

/**
 * The app's classes for the shared model interfaces. The parsers in com.rd.model create their
 * items through here, so each app registers its own video and contact classes at start.
 */
public final class ClassRegistry {

    private static Class<? extends IVideoItemInfo> videoItemClass;
    private static Class<? extends IContactInfo> contactInfoClass;

    /**
     * Registers the class for each of the interfaces it implements. It needs a public no-argument
     * constructor.
     */
    public static synchronized void register(Class<?> cls) {
        // The two checks are independent, so one class that implements both interfaces fills both
        // slots, and a class that implements neither is ignored without error.
        if (IVideoItemInfo.class.isAssignableFrom(cls)) {
            videoItemClass = cls.asSubclass(IVideoItemInfo.class);
        }
        if (IContactInfo.class.isAssignableFrom(cls)) {
            contactInfoClass = cls.asSubclass(IContactInfo.class);
        }
    }

    public static IVideoItemInfo createVideoItem() {
        Class<? extends IVideoItemInfo> cls;
        // The slot is read under the same lock that register writes under, so a class registered
        // on another thread is seen here.
        synchronized (ClassRegistry.class) {
            cls = videoItemClass;
        }
        return create(cls, IVideoItemInfo.class);
    }

    public static IContactInfo newContactInfo() {
        Class<? extends IContactInfo> cls;
        synchronized (ClassRegistry.class) {
            cls = contactInfoClass;
        }
        return create(cls, IContactInfo.class);
    }

    /**
     * An empty slot and a failed reflective construction both surface as IllegalStateException, so
     * callers need to handle only one unchecked type.
     */
    private static <T> T create(Class<? extends T> cls, Class<T> type) {
        if (cls == null) {
            throw new IllegalStateException("no class registered for " + type.getName());
        }
        try {
            return cls.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }
}
