/*
 * Each call to create returns a new, separate RbmApiImpl.
 */
package com.calravel.rbm.impl;

import com.calravel.rbm.RbmApi;

public class RbmApiFactory implements RbmApi.Factory {
    @Override public RbmApi create() { return new RbmApiImpl(); }
}
