package com.calravel.pra.migration.app;

import com.calravel.pra.migration.Migration;

/**
 * Migration model of the app (see {@link Migration}).
 */
public class MigrationModel implements Migration.Model {
}
