/*
 * Tests how YhdrsProvider picks provider class names from system properties and how loading fails
 * for unknown classes. Each test changes those properties, so a copy taken when the test object is
 * built is put back after every test.
 */
package syrenia.security.yhdrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import syrenia.security.yhdrs.YhdrsProvider.ClassType;
import syrenia.security.yhdrs.execeptions.YhdrsLoadException;

public class YhdrsProviderTest {
    private final Properties saved = (Properties) System.getProperties().clone();

    @After
    public void restore() {
        System.setProperties(saved);
    }

    /**
     * A null argument clears the property instead of setting it.
     */
    static void select(String allJava, String impl) {
        if (null == allJava) System.clearProperty(YhdrsProvider.ALL_JAVA); else System.setProperty(YhdrsProvider.ALL_JAVA, allJava);
        if (null == impl) System.clearProperty(YhdrsProvider.IMPL_PROPERTY); else System.setProperty(YhdrsProvider.IMPL_PROPERTY, impl);
    }

    static void assertSelected(String yhdrs, String ypath) {
        assertEquals(yhdrs, YhdrsProvider.getProviderClassName(ClassType.Yhdrs));
        assertEquals(ypath, YhdrsProvider.getProviderClassName(ClassType.YPath));
    }

    @Test
    public void selectionRules() {
        // Setting ALL_JAVA, even to false, overrides an IMPL_JNI choice; with neither property
        // set, the native pair is the default.
        select("false", YhdrsProvider.IMPL_JNI);
        assertSelected(YhdrsProvider.IMPL_JAVA, YhdrsProvider.YPATH_IMPL_JAVA);
        select(null, null);
        assertSelected(YhdrsProvider.IMPL_JNI, YhdrsProvider.YPATH_IMPL_JNI);
        select(null, YhdrsProvider.IMPL_JAVA);
        assertSelected(YhdrsProvider.IMPL_JAVA, YhdrsProvider.YPATH_IMPL_JAVA);
        // An unknown Yhdrs class name is returned as given, while the YPath choice stays native.
        select(null, "com.example.OtherYhdrs");
        assertSelected("com.example.OtherYhdrs", YhdrsProvider.YPATH_IMPL_JNI);
    }

    @Test
    public void unknownClassFailsToLoad() throws Exception {
        select(null, "com.example.OtherYhdrs");
        assertThrows(YhdrsLoadException.class, () -> YhdrsProvider.newInstance());
        assertThrows(YhdrsLoadException.class, () -> YhdrsProvider.newYPathInstance("com.example.OtherYPath"));
        assertThrows(YhdrsLoadException.class, () -> YhdrsProvider.newYPathInstance("com.example.OtherYPath", "f=1.2.3.4;b=1.2.3.4", 0));
        // An explicit class name wins over the property, which still names the unknown class.
        assertEquals(YhdrsProvider.IMPL_JAVA, YhdrsProvider.newInstance(YhdrsProvider.IMPL_JAVA).getClass().getName());
    }
}
