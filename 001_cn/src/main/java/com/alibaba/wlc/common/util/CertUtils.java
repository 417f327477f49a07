/*
 * Parses a certificate as X.509, re-encodes it and digests the encoded bytes with HashUtils.md5;
 * the Signature and byte-array entry points both funnel into digestCertificate.
 */
package com.alibaba.wlc.common.util;

import android.content.pm.Signature;

import com.alibaba.wlc.common.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;

public class CertUtils {

	static public String digestSignature(Signature signature) {
		return digestCertificateBytes(signature.toByteArray());
	}

	static public String digestCertificate(InputStream is) {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			byte[] publickey = cf.generateCertificate(is).getEncoded();
			return HashUtils.md5(publickey);
		} catch (Exception e) {
			LogUtils.e("CertUtils", e.getMessage());
		}
		return null;
	}

	static public String digestCertificateBytes(byte[] bytes) {
		return digestCertificate(new ByteArrayInputStream(bytes));
	}
}
