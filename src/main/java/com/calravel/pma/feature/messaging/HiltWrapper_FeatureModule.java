/*
 * Public module that includes the package-private FeatureModule, so it can be referenced
 * elsewhere.
 */
package com.calravel.pma.feature.messaging;

import dagger.Module;

@Module(includes = {
    FeatureModule.class
})
public final class HiltWrapper_FeatureModule {
}
