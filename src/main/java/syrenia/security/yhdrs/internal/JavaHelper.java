/*
 * Creates shared static instances at class load: ynetDb from YnetDbProvider and ycr from
 * YCR.createYCR with a native class name; a YCRException is rethrown unchecked, so class
 * initialization fails.
 */
package syrenia.security.yhdrs.internal;

import syrenia.messaging.ynet.db.YnetDb;
import syrenia.messaging.ynet.db.YnetDbProvider;
import syrenia.security.ysecure.YCR;
import syrenia.security.ysecure.YCRException;

/** 
 * This class bundles together all the Yahoo java singleton objects.
 */
public class JavaHelper {
  public static final YnetDb ynetDb = YnetDbProvider.getYnetDb();
  public static final YCR ycr;
  static {
    try {
      ycr = YCR.createYCR("syrenia.security.ysecure.internal.jni.NativeYCR");
    } catch (YCRException e) {
      throw new RuntimeException(e);
    }
  }
}
