/*
 * Immutable filter read by AuthCode.findCode, built through Builder; the fields are
 * package-private so findCode reads them directly. The defaults are a 6-digit code, any sender and
 * no body checks, because a null start or contains text skips that test.
 */
package com.dorrotec.suzhou.common.smscode;

/** Which incoming SMS carries the verification code, and how long the code is. */
public class CodeConfig {
	final int codeLength;
	final long smsFrom;
	final String smsBodyStartWith;
	final String smsBodyContains;

	private CodeConfig(Builder builder) {
		codeLength = builder.codeLength;
		smsFrom = builder.smsFrom;
		smsBodyStartWith = builder.smsBodyStartWith;
		smsBodyContains = builder.smsBodyContains;
	}

	public static class Builder {
		private int codeLength = 6;
		private long smsFrom; // 0: any sender
		/**
		 * Null disables the prefix test; when set, the comparison is case-sensitive.
		 */
		private String smsBodyStartWith;
		private String smsBodyContains;

		public Builder codeLength(int codeLength) {
			this.codeLength = codeLength;
			return this;
		}

		public Builder smsFrom(long smsFrom) {
			this.smsFrom = smsFrom;
			return this;
		}

		public Builder smsBodyStartWith(String smsBodyStartWith) {
			this.smsBodyStartWith = smsBodyStartWith;
			return this;
		}

		public Builder smsBodyContains(String smsBodyContains) {
			this.smsBodyContains = smsBodyContains;
			return this;
		}

		public CodeConfig build() {
			return new CodeConfig(this);
		}
	}
}
