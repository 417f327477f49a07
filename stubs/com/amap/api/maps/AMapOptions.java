// Stand-in for the not-served AMap map SDK (com.amap.api.maps), a renderer: it draws nothing and
// keeps what the program gives it. Written from the project's callers, called members only.
package com.amap.api.maps;

/** Options a MapView may be built with; the stand-in map has none to set. */
public class AMapOptions {
}
