/*
 * Empty dialog fragment base that passes RxLifecycle binding support on to its subclasses.
 */
package com.tormeren.base.ui;

public class BaseDialogFragment extends com.trello.rxlifecycle2.components.support.RxDialogFragment {
}
