/*
 * Chooses and instantiates the header-check and Y-Path implementations by class name, switching
 * between the JNI and pure Java class names listed here. getProviderClassName turns system
 * properties into a class name, and the newInstance and newYPathInstance methods then load that
 * class reflectively and call a constructor chosen by parameter count. YahooHeaders builds its
 * single shared provider through newInstance during class initialization, and YPath gets its
 * delegate from newYPathInstance. Properties are read again on each call, so changing them affects
 * only instances created afterwards.
 */
package syrenia.security.yhdrs;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import syrenia.security.yhdrs.execeptions.YhdrsLoadException;

public final class YhdrsProvider {

    /**
     * System property naming the Yhdrs implementation class; for Y-Path it only matters whether
     * its value equals IMPL_JAVA.
     */
    public static final String IMPL_PROPERTY = "syrenia.security.yhdrs.YhdrsImpl";

    /**
     * Only the presence of this property is checked, so any value forces both Java implementations
     * and overrides IMPL_PROPERTY.
     */
    public static final String ALL_JAVA = "syrenia.enablePureJava";

    // Provider implementations
    public static final String IMPL_JNI = "syrenia.security.yhdrs.internal.NativeYhdrs";
    public static final String IMPL_JAVA = "syrenia.security.yhdrs.internal.JavaYhdrs";

    /**
     * Used for Yhdrs when IMPL_PROPERTY is unset and ALL_JAVA is absent.
     */
    public static final String IMPL_DEFAULT = IMPL_JNI;

    public static final String YPATH_IMPL_JNI = "syrenia.security.yhdrs.internal.NativeYPath";
    public static final String YPATH_IMPL_JAVA = "syrenia.security.yhdrs.internal.JavaYPath";

    /**
     * Used for Y-Path when ALL_JAVA is absent and IMPL_PROPERTY is unset or names anything other
     * than IMPL_JAVA.
     */
    public static final String YPATH_IMPL_DEFAULT = YPATH_IMPL_JNI;

    /**
     * Tells getProviderClassName which pair of class names to choose from.
     */
    enum ClassType {
        Yhdrs, YPath
    }

    /*
     * Select which provider to load
     * 
     * @return the classname of the provider
     */
    static String getProviderClassName(ClassType cl) {
        // ALL_JAVA is tested first, so when it is present a class named in IMPL_PROPERTY is
        // ignored.
        if (System.getProperty(ALL_JAVA) != null) {
            switch (cl) {
            case Yhdrs:
                return IMPL_JAVA;
            case YPath:
                return YPATH_IMPL_JAVA;
            }
        }
        String prop = System.getProperty(IMPL_PROPERTY, null);
        switch (cl) {
        case Yhdrs:
            // A set property is returned unchecked, so a mistyped name surfaces only later, as
            // ClassNotFoundException wrapped in YhdrsLoadException.
            return (null == prop ? IMPL_DEFAULT : prop);

        // Example: IMPL_PROPERTY equal to IMPL_JAVA gives JavaYPath; set to some other class name,
        // Yhdrs uses that class while Y-Path falls back to YPATH_IMPL_DEFAULT, so no custom Y-Path
        // class can be chosen through the property.
        case YPath:
            return (null == prop ? YPATH_IMPL_DEFAULT
                    : ((prop.equals(IMPL_JAVA)) ? YPATH_IMPL_JAVA
                            : YPATH_IMPL_DEFAULT));
        default:
            throw new IllegalArgumentException("Unknown class to load: " + cl
                    + " " + prop);
        }
    }

    /**
     * Creates a new instance of Yahoo hdr based on system default security
     * provider.
     * 
     * @return the new instance of YhdrsInterface
     * @throws YahooHeadersException
     */
    public static YhdrsInterface newInstance() throws YahooHeadersException {
        // Passing null makes the overload pick the class from system properties.
        return newInstance(null);
    }

    /**
     * Creates a new instance of the named YhdrsInterface implementation, or of
     * the default provider when classname is null.
     * 
     * @return an instance of Yhdr
     * @throws YahooHeadersException
     */
    public static YhdrsInterface newInstance(String classname)
            throws YahooHeadersException {
        try {
            // An explicit classname bypasses all property lookup.
            if (null == classname)
                classname = getProviderClassName(ClassType.Yhdrs);
            @SuppressWarnings("unchecked")
            Class<YhdrsInterface> klass = (Class<YhdrsInterface>) Class
                    .forName(classname);
            Constructor<YhdrsInterface>[] constructors = (Constructor<YhdrsInterface>[]) klass
                    .getDeclaredConstructors();
            // Only a zero-parameter constructor qualifies; setAccessible lets it be used even when
            // it is private.
            for (Constructor<YhdrsInterface> constructor : constructors) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 0) {
                    constructor.setAccessible(true);
                    return constructor.newInstance();
                }
            }
            // Reached when the class declares no zero-parameter constructor; the catch below wraps
            // it in YhdrsLoadException.
            throw new NoSuchMethodException(
                    "Could not find 3 argument constructor for " + classname + Arrays.toString(constructors));

        } catch (InstantiationException e) {
            // Each reflective failure is rethrown as YhdrsLoadException, with a message naming the
            // failing step and the original exception kept as cause.
            throw new YhdrsLoadException(
                    "Could not create provider implementation class", e);
        } catch (IllegalAccessException e) {
            throw new YhdrsLoadException(
                    "Could not access provider implementation class", e);
        } catch (ClassNotFoundException e) {
            throw new YhdrsLoadException(
                    "Could not find provider implementation class", e);
        } catch (SecurityException e) {
            throw new YhdrsLoadException(
                    "SecurityException when loading constructor", e);
        } catch (NoSuchMethodException e) {
            throw new YhdrsLoadException(
                    "NoSuchMethodException when loading constructor", e);
        } catch (IllegalArgumentException e) {
            throw new YhdrsLoadException(
                    "IllegalArgumentException when loading constructor", e);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the provider's own constructor arrives wrapped; a
            // YahooHeadersException cause is rethrown unwrapped, so callers see the provider's own
            // error, and any other cause stays wrapped.
            if (null != e.getCause()
                    && e.getCause() instanceof YahooHeadersException) {
                throw (YahooHeadersException) e.getCause();
            } else
                throw new YhdrsLoadException(
                        "InvocationTargetException when loading constructor", e);
        }

    }

    /**
     * Creates a new instance of YPath implementation.
     * 
     * @return the new instance of YPathInterface
     * @throws YahooHeadersException
     */
    public static YPathInterface newYPathInstance() throws YahooHeadersException {
        // Passing null selects the Y-Path class from system properties.
        return newYPathInstance(null);
    }

    /**
     * Creates a new instance of the named YPathInterface implementation, or of
     * the default provider when classname is null.
     * 
     * @return an instance of YPathInterface
     * @throws YahooHeadersException
     */
    public static YPathInterface newYPathInstance(String classname)
            throws YahooHeadersException {
        try {
            // Same selection and loading steps as newInstance, but with the Y-Path class names, so
            // a property can only choose between the two built-in Y-Path classes.
            if (null == classname)
                classname = getProviderClassName(ClassType.YPath);
            @SuppressWarnings("unchecked")
            Class<YPathInterface> klass = (Class<YPathInterface>) Class
                    .forName(classname);
            Constructor<YPathInterface>[] constructors = (Constructor<YPathInterface>[]) klass
                    .getDeclaredConstructors();
            // Requires a zero-parameter constructor, which produces an empty path that parse can
            // fill later.
            for (Constructor<YPathInterface> constructor : constructors) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 0) {
                    constructor.setAccessible(true);
                    return constructor.newInstance();
                }
            }
            throw new NoSuchMethodException(
                    "Could not find constructor for " + classname + Arrays.toString(constructors));
        } catch (InstantiationException e) {
            throw new YhdrsLoadException(
                    "Could not create provider implementation class", e);
        } catch (IllegalAccessException e) {
            throw new YhdrsLoadException(
                    "Could not access provider implementation class", e);
        } catch (ClassNotFoundException e) {
            throw new YhdrsLoadException(
                    "Could not find provider implementation class", e);
        } catch (SecurityException e) {
            throw new YhdrsLoadException(
                    "SecurityException when loading constructor", e);
        } catch (NoSuchMethodException e) {
            throw new YhdrsLoadException(
                    "NoSuchMethodException when loading constructor", e);
        } catch (IllegalArgumentException e) {
            throw new YhdrsLoadException(
                    "IllegalArgumentException when loading constructor", e);
        } catch (InvocationTargetException e) {
            if (null != e.getCause()
                    && e.getCause() instanceof YahooHeadersException) {
                throw (YahooHeadersException) e.getCause();
            } else
                throw new YhdrsLoadException(
                        "InvocationTargetException when loading constructor", e);
        }

    }

    /**
     * Builds a Y-Path object already parsed from ypath; YPath's two-argument constructor calls
     * this with a null classname.
     */
    public static YPathInterface newYPathInstance(String classname,
            String ypath, int len) throws YahooHeadersException {
        try {
            if (null == classname)
                classname = getProviderClassName(ClassType.YPath);
            @SuppressWarnings("unchecked")
            Class<YPathInterface> klass = (Class<YPathInterface>) Class
                    .forName(classname);
            Constructor<YPathInterface>[] constructors = (Constructor<YPathInterface>[]) klass
                    .getDeclaredConstructors();
            for (Constructor<YPathInterface> constructor : constructors) {
                Class<?>[] params = constructor.getParameterTypes();
                // Only the parameter count is matched, not the types. getDeclaredConstructors
                // returns constructors in no fixed order, so with several two-parameter
                // constructors any one may be chosen. A type mismatch makes newInstance throw
                // IllegalArgumentException, which becomes YhdrsLoadException below.
                if (params.length == 2) {
                    constructor.setAccessible(true);
                    // len is boxed to Integer here, and reflection unboxes it when the
                    // constructor's parameter is int.
                    return constructor.newInstance(ypath, len);
                }
            }
            throw new NoSuchMethodException(
                    "Could not find 3 argument constructor for " + classname + Arrays.toString(constructors));

        } catch (InstantiationException e) {
            throw new YhdrsLoadException(
                    "Could not create provider implementation class", e);
        } catch (IllegalAccessException e) {
            throw new YhdrsLoadException(
                    "Could not access provider implementation class", e);
        } catch (ClassNotFoundException e) {
            throw new YhdrsLoadException(
                    "Could not find provider implementation class", e);
        } catch (SecurityException e) {
            throw new YhdrsLoadException(
                    "SecurityException when loading constructor", e);
        } catch (NoSuchMethodException e) {
            throw new YhdrsLoadException(
                    "NoSuchMethodException when loading constructor", e);
        } catch (IllegalArgumentException e) {
            throw new YhdrsLoadException(
                    "IllegalArgumentException when loading constructor", e);
        } catch (InvocationTargetException e) {
            // As in newInstance, a parse failure thrown by the constructor as
            // YahooHeadersException reaches the caller unwrapped.
            if (null != e.getCause()
                    && e.getCause() instanceof YahooHeadersException) {
                throw (YahooHeadersException) e.getCause();
            } else
                throw new YhdrsLoadException(
                        "InvocationTargetException when loading constructor", e);
        }

    }
}
