package com.calravel.pma.feature.main.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point wrapper that installs {@link NestedStationPickerController.InjectionEntryPoint}
 * in the singleton component.
 */
@OriginatingElement(
        topLevelClass = NestedStationPickerController.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface HiltWrapper_NestedStationPickerController_InjectionEntryPoint extends NestedStationPickerController.InjectionEntryPoint {
}
