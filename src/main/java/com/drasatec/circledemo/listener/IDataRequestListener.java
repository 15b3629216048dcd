/*
 * Single success callback with an untyped result; it declares no failure method.
 */
package com.drasatec.circledemo.listener;

public interface IDataRequestListener {
    void loadSuccess(Object object);
}
