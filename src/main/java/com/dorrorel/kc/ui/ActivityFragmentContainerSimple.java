/*
 * Hosts the fragment named by the "class_name" extra, with all intent extras as its arguments
 * (the personal center). The hosting itself is ActivityAtlas's.
 */
package com.dorrorel.kc.ui;

public class ActivityFragmentContainerSimple extends ActivityAtlas {

}
