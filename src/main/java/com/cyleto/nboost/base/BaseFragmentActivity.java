package com.cyleto.nboost.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cyleto.nboost.boost.main.MainApplication;

/**
 * Base of every screen: it keeps the activity in MainApplication's list while it lives and hands
 * each click it listens to on to onClickEvent.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        MainApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MainApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        onClickEvent(v);
    }

    public abstract void onClickEvent(View v);

    public void close() {
        finish();
    }

    public void goBack() {
        close();
    }

    public void finishWithResult() {
        close();
    }

    public void onCleanFinished() {
        close();
    }
}
