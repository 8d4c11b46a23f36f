/*
 * Base callback for typed network results. Subclasses implement onData, and onUserData wraps that
 * call between the optional pre and after listeners. getType reads the type argument T back from
 * the subclass's generic superclass.
 */
package com.norbelio.virtual.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class IResponse<T> {
    private OnPreListener<T> preListener;
    private OnAfterListener<T> afterListener;

    public IResponse() {
    }

    /**
     * This works only on an object whose class directly extends IResponse with a concrete T, such
     * as new IResponse<LoginInfo>() {}. Otherwise getGenericSuperclass returns a plain Class and
     * the cast fails.
     */
    public Type getType() {
        Type type = getClass().getGenericSuperclass();
        ParameterizedType parameterizedType = (ParameterizedType) type;
        return parameterizedType.getActualTypeArguments()[0];
    }

    public void setOnPreListener(OnPreListener<T> preListener) {
        this.preListener = preListener;
    }

    public void setOnAfterListener(OnAfterListener<T> afterListener) {
        this.afterListener = afterListener;
    }

    /**
     * The order is fixed: preListener, then onData, then afterListener. Calling onData directly
     * skips both listeners.
     */
    public void onUserData(T data) {
        if (preListener != null) {
            preListener.onPre(data);
        }
        onData(data);
        if (afterListener != null) {
            afterListener.onAfter(data);
        }
    }

    public abstract void onData(T data);

    /**
     * The default does nothing, so errors are ignored unless a subclass overrides this.
     */
    public void onError(int statusCode, String message) {
    }

    public interface OnPreListener<T> {
        void onPre(T data);
    }

    public interface OnAfterListener<T> {
        void onAfter(T data);
    }
}
