/*
 * Stores the view and activity each presenter is built with; subclasses pass both in through
 * super.
 */
package com.norrino.android.presenter;

import android.app.Activity;

import com.norrino.android.view.BaseView;

public class BasePresenter {
    private BaseView mView;
    private Activity mActivity;

    public BasePresenter(BaseView mView, Activity mActivity) {
        this.mView = mView;
        this.mActivity = mActivity;
    }
}
