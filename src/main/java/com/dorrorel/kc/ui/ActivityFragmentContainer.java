/*
 * Hosts the fragment named by the "class_name" extra, with all intent extras as its arguments
 * (login, publish and reply screens). The hosting itself is ActivityAtlas's.
 */
package com.dorrorel.kc.ui;

public class ActivityFragmentContainer extends ActivityAtlas {

}
