/*
 * Contract for an id-based verification call and for binding a phone number using codes.
 */
package com.drasatec.old;

import android.content.Context;
import android.os.Handler;

public interface ICallService {
    public void SoftVertify(String XId, Context context);
    public void BindNumber(String PhoneNumber, String ZipCode, String Code, String NewCode, Handler mHandler);
}
