/*
 * Enumerates three server request kinds as plain enum constants with no data of their own.
 */
package com.drasato.epoints.other.enums;

public enum ServerRequestType {
	GetMandatoryFields, GetMandatoryFields2, ReplaceLostCard
}
