/*
 * Abstract screen base that adds nothing to BaseFragmentActivity's behaviour.
 */
package com.cyleto.nboost.base;

public abstract class BaseActivity extends BaseFragmentActivity {
}
