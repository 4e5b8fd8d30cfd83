/*
 * Declares an empty package-private class that has no members.
 */
package com.amap.api.im.gesture;

class GestureHolder  {
}
