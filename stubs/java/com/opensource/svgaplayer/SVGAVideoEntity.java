/*
 * Stand-in for com.opensource.svgaplayer.SVGAVideoEntity of SVGAPlayer-Android (not served by
 * Maven Central): a parsed animation. The stand-in player plays nothing, so an entity holds no
 * frames.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    SVGAVideoEntity() {
    }
}
