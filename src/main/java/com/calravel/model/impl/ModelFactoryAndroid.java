/*
 * Creates a ModelImpl tied to the Application given at construction. Each create call returns a
 * new instance bound to that same application.
 */
package com.calravel.model.impl;

import android.app.Application;

import com.calravel.model.Model;
import com.calravel.model.ModelFactory;

public class ModelFactoryAndroid implements ModelFactory {
	private final Application mAndroidApp;

	public ModelFactoryAndroid(Application androidApplication)  {
		mAndroidApp = androidApplication;
	}

	@Override
	public Model create() { return new ModelImpl(mAndroidApp); }

}
