/*
 * Marks bindings that live once per PbsTvssComponent instance; runtime retention keeps the
 * annotation visible to reflection.
 */
package com.calravel.pma.feature.pbs.tvss.asm;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Documented
@Scope
@Retention(RetentionPolicy.RUNTIME)
@interface PbsTvssScope {
}
