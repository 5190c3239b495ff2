/*
 * Supplies RbmApi instances; each create call returns a new RbmApiImpl.
 */
package com.calravel.model.rbm.impl;

import com.calravel.model.rbm.RbmApi;

@SuppressWarnings({"UnnecessaryInterfaceModifier", "RedundantImplements"})
public class RbmApiFactory implements RbmApi.Factory {

    @Override
    public RbmApi create() {
        return new RbmApiImpl();
    }
}
