/*
 * Lists three user modes, Login, SurfTheApp and Both, as plain enum constants.
 */
package com.drasato.epoints.other.enums;

public enum UserMode {
	Login,
	SurfTheApp,
	Both
}
