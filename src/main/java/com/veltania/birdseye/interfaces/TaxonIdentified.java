/*
 * Lets callers read a boxed taxon id from any model type that implements it.
 */
package com.veltania.birdseye.interfaces;

public interface TaxonIdentified {

	Integer getTaxonId();
}
