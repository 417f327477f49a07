/*
 * Names the two package forms, a whole package or a bsdiff patch package.
 */
package cn.dradaria.wear.model;

public enum PatchType {
	WHOLE_PACKAGE, BSDIFF_PACKAGE
}
