// Stand-in for the Easemob chat SDK's map position type (only named by the code, never built).
package com.easemob.util;

public class LatLng {
}
