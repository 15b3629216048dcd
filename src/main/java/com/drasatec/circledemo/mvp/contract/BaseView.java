/*
 * View callbacks for reporting an error and showing or hiding loading.
 */
package com.drasatec.circledemo.mvp.contract;

public interface BaseView {

    void showError(String errorMsg);

    void showLoading(String msg);

    void hideLoading();
}
