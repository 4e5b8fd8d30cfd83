package com.dorrotec.common;

/** The older screens' name for the ID card check; the rule is in the common layer's IDCardUtil. */
public class IDCardUtil extends com.dorrotec.suzhou.common.IDCardUtil {
}
