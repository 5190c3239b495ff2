/*
 * Lets a type expose itself as a Toggleable.
 */
package com.calravel.pra.voicerecording.service.util;

public interface Worker extends Toggleable.Provider {}
