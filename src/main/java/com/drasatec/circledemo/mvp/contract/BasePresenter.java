/*
 * Empty marker interface for presenters; it declares no methods.
 */
package com.drasatec.circledemo.mvp.contract;

public interface BasePresenter {

}
