package com.dorrotec.common;

/** The older screens' name for the background download; the work is in the common layer's. */
public class DownLoadService extends com.dorrotec.suzhou.common.DownLoadService {
}
