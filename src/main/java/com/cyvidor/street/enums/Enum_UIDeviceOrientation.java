package com.cyvidor.street.enums;

/**
 * Declaration order fixes ordinal(): Unknown is 0 and FaceDown is 6. Reordering shifts every value
 * after the change.
 */
public enum Enum_UIDeviceOrientation {
	UIDeviceOrientationUnknown,
    UIDeviceOrientationPortrait,           // Device oriented vertically, home button on the bottom
    UIDeviceOrientationPortraitUpsideDown,  // Device oriented vertically, home button on the top
    UIDeviceOrientationLandscapeLeft,       // Device oriented horizontally, home button on the right
    UIDeviceOrientationLandscapeRight,      // Device oriented horizontally, home button on the left
    UIDeviceOrientationFaceUp,              // Device oriented flat, face up
    UIDeviceOrientationFaceDown,            // Device oriented flat, face down
}
