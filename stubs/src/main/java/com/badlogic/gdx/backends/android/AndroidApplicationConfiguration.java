// Stands in for libGDX's AndroidApplicationConfiguration; the stand-in view needs no settings.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
}
