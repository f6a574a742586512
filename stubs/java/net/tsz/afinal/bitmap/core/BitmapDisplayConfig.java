// Stand-in for afinal's BitmapDisplayConfig, which no registry serves (it does the real work).
package net.tsz.afinal.bitmap.core;

/**
 * Stand-in for afinal's BitmapDisplayConfig, which no registry serves. The project only names it
 * in a Displayer signature and loads its images through Picasso, so it carries nothing.
 */
public class BitmapDisplayConfig {
}
