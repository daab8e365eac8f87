/*
 * Callback base: subclasses must implement onSucc; onError does nothing unless overridden.
 */
package com.pellaro.aoao.myapi;

public abstract class DmCallback {

    public void onError(Object error){
    }

    public abstract void onSucc(Object t);
}
