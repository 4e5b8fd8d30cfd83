package com.cyvidor.street.enums;

/**
 * Declaration order fixes ordinal() values, so insert new constants only at the end.
 */
public enum Enum_PLOrientation {
	PLOrientationUnknown,
	PLOrientationPortrait,   // Device oriented vertically, home button on the bottom
	PLOrientationLandscape,  // Device oriented horizontally, home button on the right
}
