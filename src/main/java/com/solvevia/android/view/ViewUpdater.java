/*
 * Creates and fills row views for data items, keeping a holder in each view's tag. getView reuses
 * a passed view or builds a new one through the subclass, reads the holder from the tag, and hands
 * the data to updateHolder. Factory builds updaters from a layout resource and a holder class,
 * which is constructed reflectively from the inflated view.
 */
package com.solvevia.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calravel.commons.android.view.UpdatableWith;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.Reflections;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class ViewUpdater<D, H> {

    private final LayoutInflater mInflater;

    protected ViewUpdater(LayoutInflater inflater) {
        mInflater = inflater;
    }

    protected ViewUpdater(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public static Factory factory(Context context) {
        return new Factory(LayoutInflater.from(context));
    }

    public static Factory factory(LayoutInflater inflater) {
        return new Factory(inflater);
    }

    public View getView(@Nullable View view, D data, @Nullable ViewGroup parent) {
        if (view == null) {
            // A view built here has its holder tagged at once, so the tag read below finds it. A
            // reused view must come from this updater for the cast to fit.
            view = createView(parent);
        }

        H holder = (H) view.getTag();

        updateHolder(holder, data);

        return view;
    }

    private View createView(@Nullable ViewGroup parent) {
        View view = createView(mInflater, parent);
        view.setTag(createHolder(view));
        return view;
    }

    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup parent);

    protected abstract H createHolder(View view);

    /**
     * By default only holders that implement UpdatableWith receive the data; other holders are
     * left unchanged unless a subclass overrides this.
     */
    protected void updateHolder(H holder, D data) {
        //noinspection unchecked
        if (holder instanceof UpdatableWith) {
            ((UpdatableWith<D>) holder).updateWith(data);
        }
    }

    /**
     * No parent is passed, so a layout inflated by a Factory updater gets no parent layout
     * parameters.
     */
    public View createView(D data) {
        return getView(null, data, null);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public Context getContext() {
        return mInflater.getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public static class Factory {

        private final LayoutInflater mInflater;

        private Factory(LayoutInflater inflater) {
            mInflater = inflater;
        }

        public <D, H> ViewUpdater<D, H> create(@LayoutRes int layout, Class<H> holderClass) {
            return new ViewUpdater<D, H>(mInflater) {

                // The constructor is looked up when create() runs, so a holder class without a
                // (View) constructor fails then rather than at the first view.
                private final Constructor<H> mHolderConstructor = findConstructor(holderClass);

                @Override
                protected View createView(LayoutInflater inflater, @Nullable ViewGroup parent) {
                    // attachToRoot is false because the caller, not the inflater, adds the view to
                    // its parent.
                    return inflater.inflate(layout, parent, false);
                }

                @Override
                protected H createHolder(View view) {
                    try {
                        // An error thrown inside the holder constructor arrives as
                        // InvocationTargetException and is reported apart from reflection access
                        // failures.
                        return mHolderConstructor.newInstance(view);
                    } catch (IllegalAccessException e) {
                        throw LangUtils.wtf(e);
                    } catch (InstantiationException e) {
                        throw LangUtils.wtf(e);
                    } catch (InvocationTargetException e) {
                        throw LangUtils.error("Exception during holder constructing", e);
                    }
                }

            };
        }

        @NonNull
        private static <T> Constructor<T> findConstructor(Class<T> holderClass) {
            LangUtils.require(holderClass != null, "holderClass can't be null");

            Constructor<T> constructor = Reflections.getDeclaredConstructor(holderClass, View.class);

            LangUtils.require(constructor != null,
                    String.format("Missing holder constructor %s(View v)",
                            holderClass.getSimpleName()));
            // This lets non-public holder constructors be invoked.
            constructor.setAccessible(true);
            return constructor;
        }
    }
}
