/* Stand-in for the com.lzy.sdk call-back service's result: code "2000" means the call was placed. */
package com.lzy.sdk;

public class CommonResult {
    public String code;
    public String msg;
}
