package com.priterex.android.essentialkit.common.interfaces;

/**
 * A feature of the library, known by its name.
 */
public interface IFeature {
    String getFeatureName();
}
