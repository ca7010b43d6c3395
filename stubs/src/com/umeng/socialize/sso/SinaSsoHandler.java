// Stand-in for the Umeng social share SDK: the handler for this platform (no values).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
