/*
 * Signs a string with an RSA private key and returns the signature as single-line Base64 text.
 */
package com.zenlevio.common.alipay;

import android.util.Base64;

import com.zenlevio.common.utils.LogUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class Rsa {

	/**
	 * SHA1withRSA over the UTF-8 content with a Base64 PKCS#8 private key, Base64 encoded. A key
	 * that cannot be read gives "".
	 */
	public static String sign(String content, String privateKey) {
		// Any failure is logged and turned into "", not only an unreadable key; null content is
		// one such case. Callers must check for the empty result.
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.logError("sign failed", e);
			return "";
		}
	}

}
