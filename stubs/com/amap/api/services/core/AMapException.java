// Stand-in for the AMap services SDK's checked exception.
package com.amap.api.services.core;

public class AMapException extends Exception {
}
