/*
 * Package-private test hooks for DNT and user-agent settings, implemented by NativeYhdrs.
 */
package syrenia.security.yhdrs.internal;

abstract class YhdrsPrivates {
	abstract void disableDNT();
	abstract void enableDNT();
	abstract void resetDNT();

	abstract void disableUAs(String [] uas);
	abstract void resetUAs();
}
