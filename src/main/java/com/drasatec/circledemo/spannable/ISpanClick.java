/*
 * Callback contract that receives the integer id of a clicked span.
 */
package com.drasatec.circledemo.spannable;

public interface ISpanClick {
    public void onClick(int id);
}
