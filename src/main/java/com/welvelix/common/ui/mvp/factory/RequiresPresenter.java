package com.welvelix.common.ui.mvp.factory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link RequiresPresenter} is an annotation to be used on {@link PresentableBaseActivity}
 * so it can generate a new instance of the presenter at runtime.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresPresenter {
    /**
     * Presenter class to instantiate. It is read at runtime and inherited by subclasses of the
     * annotated activity.
     */
    Class<? extends Object> value();
}
