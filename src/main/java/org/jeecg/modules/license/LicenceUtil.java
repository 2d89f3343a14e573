/*
 * Wraps a set of static entry points, named for licence, machine, text, hashing and key tasks,
 * that do no work of their own. Each one forwards to ReflectiveInvoker.invokeMethod with the same
 * two fixed identifier strings, a method-name string, the expected return type, null, and the
 * caller's arguments, then casts the returned object. The boolean wrappers turn a null result into
 * false, while every other wrapper hands a null result back unchanged through its cast. Several
 * wrappers share a method-name string such as "a" or "b" and differ only in the arguments and
 * return type they pass.
 */
package org.jeecg.modules.license;

import java.security.KeyPair;
import java.util.ResourceBundle;

public class LicenceUtil {
	private static String cachedLicence = null;
	private static String cachedMachineCode = null;
	private static String cachedKey = null;

	/**
	 * Private and argument-free; a null from the invoker is returned as null, and a non-String
	 * result fails the cast with ClassCastException.
	 */
	private static String getBufferSizePublicKey() {
		return  (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getBufferSizePublicKey", String.class, null , null);
	}

	/**
	 * Passes data then privateKey under the name "a" with byte[].class; other wrappers also use
	 * "a", so the argument order and types are what set this call apart.
	 */
	public static byte[] decrypt(byte[] data, byte[] privateKey) {
		return   (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", byte[].class, null, data,privateKey);
	}
 
	/**
	 * Sends the three arrays in the order data, publicKeyData, signature; a null result becomes
	 * false, so callers cannot tell a missing answer from a failed check.
	 */
	public static boolean verify(byte[] data, byte[] publicKeyData,
			byte[] signature) {
		Object obj = org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", boolean.class, null, data,publicKeyData,signature);
		return null==obj?false:(boolean)obj;
	}
 
	/**
	 * Asks for an Object[] with no arguments; anything other than an Object[] or null coming back
	 * fails the cast.
	 */
	public static Object[] getCheckItems() {
		return (Object[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", Object[].class, null , null);
	}

	/**
	 * Same argument-free shape as getCheckItems, but under the name "b" and typed as String[].
	 */
	public static String[] getLicenceNames() {
		return    (String[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "b", String[].class, null , null);
		
	}
 
	/**
	 * Returns whatever KeyPair the invoker yields; no algorithm or key size is chosen in this
	 * method.
	 */
	public  static KeyPair generateKeyPair() {

		return (KeyPair) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "c", KeyPair.class, null, null);

	}

	/**
	 * Same two-array shape as decrypt, with data first and the key second, but under the name "b".
	 */
	public static byte[] encrypt(byte[] data, byte[] publicKey) {
		return   (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "b", byte[].class, null, data,publicKey);

	}
 
	/**
	 * Uses the name "c" with data first and the private key second, and casts the result to
	 * byte[].
	 */
	public static byte[] sign(byte[] data, byte[] privateKey) {
		return   (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "c", byte[].class, null, data,privateKey);
	}

	/**
	 * Uses the name "d" and passes the wrapped bytes first and the private key second.
	 */
	public static byte[] unwrap(byte[] w, byte[] eccPrivateKey) {
		return (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "d", byte[].class, null, w,eccPrivateKey);
	}
	/**
	 * Unlike encrypt, the data argument is a String, passed under "a" with byte[].class, so its
	 * argument types distinguish it from decrypt's "a" call.
	 */
	public static byte[] encryptString(String data, byte[] publicKey) {
		return (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", byte[].class, null, data,publicKey);
		
		
	}
	/**
	 * Uses the name "e", passing the key bytes first and the public key second, the same argument
	 * layout as unwrap.
	 */
	public static byte[] wrap(byte[] key, byte[] eccPublicKey) {
		return (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "e", byte[].class, null, key,eccPublicKey);
	}

	/**
	 * Passes a String and then the private key under the name "b", and returns bytes rather than
	 * text.
	 */
	public static byte[] decryptString(String data, byte[] privateKey) {
		return (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "b", byte[].class, null, data,privateKey);
	}

	/**
	 * Passes two Strings under the name "a" and returns the result cast to byte[].
	 */
	public static byte[] decodeBase64Pair(String data, String keyPair) {
		return   (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", byte[].class, null, data,keyPair);
	}
	/**
	 * Passes a single String under "a"; having one argument instead of two is what separates it
	 * from decodeBase64Pair.
	 */
	public static byte[] decodeBase64(String data) {
 
		return (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", byte[].class, null, data);
	}

	/**
	 * Like the argument-free getters that follow, the name string passed matches the Java method
	 * name, and the String result is cast straight through.
	 */
	public static String getJeecglic() {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getJeecglic", String.class, null ,  null);
	}

	/**
	 * Argument-free companion of getJeecglic; the passed name carries the same trailing P.
	 */
	public static String getJeecglicP() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getJeecglicP", String.class, null ,  null);
	}

	/**
	 * Argument-free String getter; a null result is returned as null.
	 */
	public static String getLicence() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getLicence", String.class, null ,  null);
	}

	/**
	 * Argument-free String getter forwarded under its own method name.
	 */
	public static String getLicenceKey() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getLicenceKey", String.class, null ,  null);
	}

	/**
	 * Argument-free String getter forwarded under its own method name.
	 */
	public static String getSnTxt() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getSnTxt", String.class, null ,  null);
	}

	/**
	 * Argument-free String getter forwarded under its own method name.
	 */
	public static String getYearLic() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getYearLic", String.class, null ,  null);
	}

	/**
	 * Public argument-free getter; the passed name keeps the lowercase a exactly as written.
	 */
	public static String getaMachineCode() {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getaMachineCode", String.class, null ,  null);
	}

	/**
	 * Argument-free String getter forwarded under its own method name.
	 */
	public static String getServerLic() {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getServerLic", String.class, null ,  null);
 	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getProcessorId() {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getProcessorId", String.class, null ,  null);
	}

	/**
	 * Passes the single String l under the short name "h".
	 */
	private static String hashText(String l) {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "h", String.class, null ,  l);
	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getMotherboardSN() {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getMotherboardSN", String.class, null ,  null);
	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getLicTime() {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getLicTime", String.class, null ,  null);
	}

 
	/**
	 * Argument-free boolean query under the name "d"; a null result gives false, so callers see an
	 * inactive state.
	 */
	public static boolean isLicenceActive() {
		Object c = null;
		c = org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "d", boolean.class, null ,  null);
		return null==c?false:(boolean)c;
	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getNetLic() {
		 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getNetLic", String.class, null ,  null);
	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getMa() {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getMa", String.class, null ,  null);
	}

	/**
	 * Uses the same call shape as getMa but passes a different method name.
	 */
	private static String getMaOld() {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getMaOld", String.class, null ,  null);
	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getOSName() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getOSName", String.class, null ,  null);
	}

	/**
	 * Passes the single String t under the short name "i".
	 */
	private static String normalizeText(String t) {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "i", String.class, null ,  t);
	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getWindow7Ma() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getWindow7Ma", String.class, null ,  null);
	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getLinuxMa() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getLinuxMa", String.class, null ,  null);
	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getUnixMa() {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getUnixMa", String.class, null ,  null);
 	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getSystemRoot() {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getSystemRoot", String.class, null ,  null);
  	}

	/**
	 * Passes three Strings in the order data, key, algorithm under "a", so callers must keep that
	 * order.
	 */
	public static String encryptWithKey(String data, String key, String algorithm) {
    	return (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
                "b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a",
                String.class, null,  data,key,algorithm);
    }

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getLocalMacByIp() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getLocalMacByIp", String.class, null ,  null);
	}

	/**
	 * Private argument-free getter forwarded under its own method name.
	 */
	private static String getUnixMACAddress() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getUnixMACAddress", String.class, null ,  null);
	}

	/**
	 * Boxes b with new Byte(b), which always creates a fresh instance, so the call receives a Byte
	 * object under the name "a".
	 */
	private static String byteToHex(byte b) {
  
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", String.class, null ,  new java.lang.Byte(b));
	}

	/**
	 * Public argument-free getter forwarded under its own method name.
	 */
	public static String getMacAddress() {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "getMacAddress", String.class, null ,  null);
	}
	/**
	 * Boxes count into a new Integer, so the call receives a byte[] followed by an Integer under
	 * "a".
	 */
	public static String formatBytes(byte[] data, int count) {
		
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", String.class, null ,  data,new java.lang.Integer(count));
	}

	/**
	 * Hands hashBytes over inside a one-element Object[] rather than as a bare array.
	 */
	public static String bytesToHex(byte[] hashBytes) {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", String.class, null ,   new Object[]{hashBytes});
	}

	/**
	 * Declares throws Exception and passes the String content under the name "b".
	 */
	public static byte[] encryptText(String content) throws Exception {
		return (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "b", byte[].class, null, content);
	}

	/**
	 * Wraps encryptedBytes in a one-element Object[], the same way bytesToHex does, under the name
	 * "b".
	 */
	public static byte[] decryptBytes(byte[] encryptedBytes) throws Exception {
		return   (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "b", byte[].class, null,  new Object[]{encryptedBytes});
	}

	/**
	 * Passes the single String content under "c" and returns bytes.
	 */
	public static byte[] signText(String content) throws Exception {
		return (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "c", byte[].class, null, content);
	}

	/**
	 * Passes content then keyPair as two Strings under "b" and returns bytes.
	 */
	public static byte[] encryptWithPair(String content, String keyPair) throws Exception {
		return   (byte[]) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "b", byte[].class, null, content,keyPair);
	}

	/**
	 * Passes only the algorithm String under "d" and returns a String.
	 */
	public static String digest(String algorithm) throws Exception {
 
		return (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "d", String.class, null, algorithm);
	}

	/**
	 * Passes data then algorithm under "c" and returns a String.
	 */
	public static String signWithKey(String data, String algorithm) throws Exception {
 
		return (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "c", String.class, null, data,algorithm);
	}

	/**
	 * Passes a byte[] and then an algorithm String under "a" and returns a String.
	 */
	public static String hashWithSalt(byte[] data, String algorithm) throws Exception {
 
		return (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", String.class, null, data,algorithm);
	}

	/**
	 * Passes two Strings under "d"; it differs from encryptString2 only in the name it passes.
	 */
	public static String decryptString2(String data, String algorithm) throws Exception {
		return (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "d", String.class, null, data,algorithm);
	}

	/**
	 * Passes two Strings under "e" and, unlike its "d" partner, declares no checked exception.
	 */
	public static String encryptString2(String data, String algorithm) {
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "e", String.class, null, data,algorithm);
	}

	/**
	 * Passes the single ciphertext String under "e"; its argument count separates it from
	 * encryptString2.
	 */
	public static String decryptText(String ciphertext) {
		return (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "e", String.class, null, ciphertext);
	}

	/**
	 * Passes the single input String under the name "f".
	 */
	public static String md5Text(String input) {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "f", String.class, null , input);
	}
	/**
	 * Passes the single input String under the name "g".
	 */
	public static String sha1Text(String input) {
 
		return   (String) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "g", String.class, null , input);
	
	}

	/**
	 * Passes the array and then the name under "a"; a null result is reported as false, meaning
	 * not contained.
	 */
	public static boolean containsItem(String[] licenses,String name) {
 
		Object r =  org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "a", boolean.class, null , licenses,name);
		return null==r?false:(boolean)r;
	}

	/**
	 * Argument-free call under "e" whose result is cast to ResourceBundle, or comes back null.
	 */
	public static ResourceBundle loadBundle() {
		return (ResourceBundle) org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("NmUwMWVlMjI3MWEwMDZhNTc3MjM3Y2RhNWRmNjU1Y2Q=",
				"b3EhSrjmUREiKz9zIDEtXJKoUv2mOcZvScxuhY==", "e", ResourceBundle.class, null, null);
	}

    

	/**
	 * Boolean.parseBoolean("true") evaluates to true, so the flag starts true; it is public and
	 * non-final, so any caller can change it.
	 */
	public static boolean enabled =  Boolean.parseBoolean("true");

	/**
	 * Public and non-final; it holds null until some caller assigns it.
	 */
	public static String licenceText;
}
